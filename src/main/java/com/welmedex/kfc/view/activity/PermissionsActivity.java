package com.welmedex.kfc.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.welmedex.kfc.utility.PermissionsChecker;

/**
 * Shows nothing: asks for the given permissions, records that the startup check was made and
 * returns RESULT_OK when all of them were granted, RESULT_CANCELED otherwise.
 */
public class PermissionsActivity extends AppCompatActivity {

    private static final String EXTRA_PERMISSIONS = "com.welmedex.kfc.permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    /**
     * The flag tells whether the caller cannot go on without the permissions (the login screen
     * passes true); the prompt is the same either way.
     */
    public static void startActivityForResult(Activity activity, int requestCode, boolean isPermissionNecessary, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen already has the system prompt open.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Asked once: the splash screen reads this key and no longer opens this screen.
        SharedPreferences preferences = getSharedPreferences("com.welmedex.kfc", MODE_PRIVATE);
        preferences.edit().putBoolean("is_check_permission_for_startup", false).apply();

        boolean granted = new PermissionsChecker(this).hasAllPermissionsGranted(grantResults);
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
