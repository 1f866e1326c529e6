/*
 * Wraps runtime permission checks on a Context. lacksPermissions reports whether any given
 * permission is denied, and hasAllPermissionsGranted reads the grant array from a permission
 * request result.
 */
package com.welmedex.kfc.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionsChecker {
    private static final String TAG = PermissionsChecker.class.getSimpleName();

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }

    /**
     * Returns true at the first denied permission. With no arguments the loop is skipped and false
     * is returned, meaning nothing is lacking.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty array counts as not granted. For example, {GRANTED, DENIED} gives false at the
     * second entry, while {GRANTED} gives true.
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // todo when grantResults is empty, it's probably the case that the user cancel the permissions dialog.
        //  Distinguish this between other cases the permissions
        if (grantResults.length == 0) {
            return false;
        }

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only PERMISSION_DENIED counts as lacking; any other result counts as held.
     */
    public boolean lacksPermission(String permission) {
        return ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

}
