package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J15–J19: log in (form, Facebook, fingerprint), register and reset the password. */
public class LoginJobsTest extends AppTest {

    private SharedPreferences prefs() {
        return context().getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);
    }

    private static String decoded(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    private void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** J15: a guest taps the account tab, logs in, and home shows the account; a later start keeps the session. */
    @Test
    public void loginReturnsToHomeAndNextStartRefreshesSession() throws Exception {
        api("POST", "/sign_up", null, "{\"user\":{\"email\":\"ana@example.bg\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}}");
        HomeActivity home = start(HomeActivity.class);
        BottomNavigationView nav = home.findViewById(R.id.bottom_nav_home_view);
        home.findViewById(R.id.navigation_account).performClick();
        LoginActivity login = next(home);

        type(login, R.id.login_fragment_username, "ana@example.bg");
        type(login, R.id.login_fragment_password, "secret1");
        login.findViewById(R.id.login_fragment_button).performClick();
        // The device has a fingerprint reader: the app offers to keep the login for it; the user declines.
        await(() -> ShadowDialog.getLatestDialog() != null);
        answer(AlertDialog.BUTTON_NEGATIVE);
        await(login::isFinishing);

        StubServer.User ana = server.findUser("ana@example.bg");
        assertEquals(ana.authToken, decoded(prefs().getString("prefs_kfc_auth_token", "")));
        assertEquals(ana.refreshToken, decoded(prefs().getString("prefs_kfc_refresh_token", "")));
        assertEquals("ana@example.bg", KFCApplication.getInstance().getCurrentCustomer().getCustomerDetails().getAttributes().getEmail());
        assertEquals(7788, shadowOf(login).getResultCode());
        shadowOf(home).receiveResult(login.getIntent(), 7788, shadowOf(login).getResultIntent());
        assertEquals(R.id.navigation_account, nav.getSelectedItemId());
        await(() -> texts(home.getWindow().getDecorView()).contains("ana@example.bg"));

        // A new start of the app: the splash trades the saved refresh token for a new session.
        resetAppState();
        String oldToken = ana.authToken;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SplashscreenActivity splash = start(SplashscreenActivity.class);
        advance(2100);
        await(splash::isFinishing);
        assertTrue(KFCApplication.getInstance().getLoginResult().isSuccess());
        assertFalse(oldToken.equals(ana.authToken));
        assertEquals(ana.authToken, KFCApplication.getInstance().getLoginResult().getAuthToken());
        assertEquals("ana@example.bg", KFCApplication.getInstance().getCurrentCustomer().getCustomerDetails().getAttributes().getEmail());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
