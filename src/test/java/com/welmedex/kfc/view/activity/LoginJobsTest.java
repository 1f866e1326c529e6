/*
 * Exercises login, registration and password reset on LoginActivity and its fragments, plus the
 * splash's session refresh, against the shared server object. Saved tokens and the fingerprint
 * username sit in the app's com.welmedex.kfc preferences as Base64 text, so the helpers decode
 * them before comparing with the server's user record. A login ends the activity with
 * KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE as its result code, and a registration with RESULT_OK. After
 * a successful form login the app shows the fingerprint offer, which the tests must answer before
 * the login screen finishes.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.fragment.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Log in (form, Facebook, fingerprint), register, reset the password. */
public class LoginJobsTest extends AppTest {

    /**
     * The exact text of the fingerprint offer, used to find that dialog by its text.
     */
    private static final String FINGERPRINT_OFFER = "Желаете ли следващия път да влизате с пръстов отпечатък?";

    private SharedPreferences prefs() {
        return context().getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);
    }

    /**
     * Undoes the Base64 encoding of the stored preference values; the bytes are read with the
     * platform's default charset.
     */
    private static String decoded(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * Returns the field's error text, or null when the field has none.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Opens a fresh login screen, types the e-mail and password and taps login. The caller handles
     * what follows, such as the fingerprint offer.
     */
    private LoginActivity formLogin(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_fragment_username, email);
        type(login, R.id.login_fragment_password, password);
        login.findViewById(R.id.login_fragment_button).performClick();
        return login;
    }

    /** A guest taps the account tab and logs in; home shows the account; a later start keeps the session. */
    @Test
    public void loginReturnsToHomeAndNextStartRefreshesSession() {
        signUp("ana@example.bg");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.navigation_account).performClick();
        LoginActivity login = next(home);
        type(login, R.id.login_fragment_username, "ana@example.bg");
        type(login, R.id.login_fragment_password, "secret1");
        login.findViewById(R.id.login_fragment_button).performClick();
        // The device has a fingerprint reader: the app offers to keep the login for it; the user declines.
        press(dialog(FINGERPRINT_OFFER), AlertDialog.BUTTON_NEGATIVE);
        await(login::isFinishing);

        StubServer.User ana = server.findUser("ana@example.bg");
        // The preferences hold the server's current tokens, and no username is kept for the
        // fingerprint because the offer was declined.
        assertEquals(ana.authToken, decoded(prefs().getString("prefs_kfc_auth_token", "")));
        assertEquals(ana.refreshToken, decoded(prefs().getString("prefs_kfc_refresh_token", "")));
        assertNull(prefs().getString("prefs_kfc_entered_username", null));
        // The login screen's result is handed to home by hand because Robolectric does not deliver
        // it. Home then selects its account tab and shows the e-mail.
        assertEquals(KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE, shadowOf(login).getResultCode());
        shadowOf(home).receiveResult(login.getIntent(), KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE, shadowOf(login).getResultIntent());
        assertEquals(R.id.navigation_account, ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).getSelectedItemId());
        await(() -> texts(home.getWindow().getDecorView()).contains("ana@example.bg"));

        // A new start of the app: the splash trades the saved refresh token for a new session.
        resetAppState();
        // The old token is read before the splash runs because ana is the server's own record,
        // whose authToken the refresh replaces.
        String oldToken = ana.authToken;
        SplashscreenActivity splash = startSplash();
        await(splash::isFinishing);
        assertNotEquals(oldToken, ana.authToken);
        // The app's login result and current customer both come from the refreshed session.
        assertEquals(ana.authToken, KFCApplication.getInstance().getLoginResult().getAuthToken());
        assertEquals("ana@example.bg", KFCApplication.getInstance().getCurrentCustomer().getCustomerDetails().getAttributes().getEmail());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The password and the tokens of a login stay out of the device's log (here OkHttp logs to java.util.logging). */
    @Test
    public void loginLeavesNoSecretsInTheLog() {
        signUp("ana@example.bg");
        // StringBuffer synchronizes its appends, because OkHttp may log from its own threads.
        StringBuffer log = new StringBuffer();
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { log.append(r.getMessage()).append('\n'); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        // The handler sits on OkHttp's client logger only around this login and is removed in
        // finally, so it catches the whole login and stops collecting afterwards.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(handler);
        try {
            LoginActivity login = formLogin("ana@example.bg", "secret1");
            press(dialog(FINGERPRINT_OFFER), AlertDialog.BUTTON_NEGATIVE);
            await(login::isFinishing);
        } finally {
            Logger.getLogger("okhttp3.OkHttpClient").removeHandler(handler);
        }
        StubServer.User ana = server.findUser("ana@example.bg");
        // The tokens are read after the login, so they are the ones in use while the log was being
        // collected.
        for (String secret : new String[]{"secret1", ana.authToken, ana.refreshToken}) assertFalse(log.toString().contains(secret));
    }

    private SplashscreenActivity startSplash() {
        locationAllowed();
        SplashscreenActivity splash = start(SplashscreenActivity.class);
        // 2100 ms passes the splash's two-second wait.
        advance(2100);
        return splash;
    }

    /** Login rules: the form's e-mail and password checks, the server's refusal, and a session the server no longer knows. */
    @Test
    public void loginFormChecksAndRefusals() {
        signUp("ana@example.bg");
        // An e-mail without @ keeps the button off with the invalid-e-mail error, and a
        // five-character password then does the same with the length error.
        LoginActivity login = formLogin("ana.example.bg", "secret1");
        View button = login.findViewById(R.id.login_fragment_button);
        assertFalse(button.isEnabled());
        assertEquals("Невалиден имейл", error(login, R.id.login_fragment_username).toString());
        type(login, R.id.login_fragment_username, "ana@example.bg");
        type(login, R.id.login_fragment_password, "12345");
        assertFalse(button.isEnabled());
        assertEquals("Паролата трябва да е поне 6 символа", error(login, R.id.login_fragment_password).toString());

        type(login, R.id.login_fragment_password, "secret9");
        // A wrong password for a known e-mail: the server refuses, the screen stays open and no
        // token is saved.
        button.performClick();
        press(dialog("Грешен имейл, телефон или парола"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
        assertFalse(prefs().contains("prefs_kfc_auth_token"));

        // Saved tokens the server no longer accepts: the splash goes home as a guest.
        prefs().edit().putString("prefs_kfc_auth_token", "b2xk").putString("prefs_kfc_refresh_token", "b2xk").commit();
        SplashscreenActivity splash = startSplash();
        await(splash::isFinishing);
        assertFalse(KFCApplication.getInstance().getLoginResult().isSuccess());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Facebook's login screen (the SDK's part) hands back a token; the app trades it at /omniauths. */
    @Test
    public void facebookLoginSendsTokenToServer() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_fragment_facebook_button).performClick();
        // The tap starts the SDK's own activity for a result. The test stops there and drives the
        // fragment's callback instead.
        Intent sdkScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), sdkScreen.getComponent().getClassName());

        // The callback is read by reflection from the field named facebookCallback on the fragment
        // in login_activity_container, so renaming that field breaks this test.
        FacebookCallback<com.facebook.login.LoginResult> callback = ReflectionHelpers.getField(
                login.getSupportFragmentManager().findFragmentById(R.id.login_activity_container), "facebookCallback");
        // A cancel must leave the login screen open.
        callback.onCancel();
        assertFalse(login.isFinishing());
        // The access token carries fb-token-1, which the server must record, and grants only the
        // email permission.
        AccessToken token = new AccessToken("fb-token-1", "000000000000000", "4711", Collections.singleton("email"),
                null, null, null, null, null, null);
        callback.onSuccess(new com.facebook.login.LoginResult(token, Collections.singleton("email"), Collections.emptySet()));
        await(login::isFinishing);

        assertEquals(KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE, shadowOf(login).getResultCode());
        // The Facebook login created a new user, the last one in the server's list.
        StubServer.User user = server.users.get(server.users.size() - 1);
        assertEquals("fb-token-1", user.facebookToken);
        assertEquals(user.authToken, KFCApplication.getInstance().getLoginResult().getAuthToken());
        assertEquals(user.refreshToken, decoded(prefs().getString("prefs_kfc_refresh_token", "")));
    }

    /** After a form login the user keeps it for the fingerprint; next time the device's prompt logs in. */
    @Test
    public void fingerprintLoginUsesSavedCredentials() {
        signUp("ana@example.bg");
        LoginActivity first = formLogin("ana@example.bg", "secret1");
        // Accepting the offer stores the username for later fingerprint logins.
        press(dialog(FINGERPRINT_OFFER), AlertDialog.BUTTON_POSITIVE);
        await(first::isFinishing);
        assertEquals("ana@example.bg", decoded(prefs().getString("prefs_kfc_entered_username", "")));
        String token = server.findUser("ana@example.bg").authToken;

        LoginActivity login = start(LoginActivity.class);
        View fingerprint = login.findViewById(R.id.login_fragment_fingerprint_button);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        // The biometric prompt must be showing before the shadow can fail or pass it.
        await(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // One failed attempt, followed by running pending tasks, must not log in, so the server's
        // token stays unchanged.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        advance(0);
        assertEquals(token, server.findUser("ana@example.bg").authToken);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(login::isFinishing);
        assertEquals(KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE, shadowOf(login).getResultCode());
        // A successful attempt logs in with the saved credentials, which gives the user a new
        // token on the server.
        assertNotEquals(token, server.findUser("ana@example.bg").authToken);
        assertEquals(server.findUser("ana@example.bg").authToken, KFCApplication.getInstance().getLoginResult().getAuthToken());
    }

    /** From the login screen to the register form; a new account is made. */
    @Test
    public void registerCreatesAccount() {
        LoginActivity login = start(LoginActivity.class);
        // The register link swaps the register fragment into the same activity, and its button
        // exists only once the swap is done.
        login.findViewById(R.id.login_text_register).performClick();
        await(() -> login.findViewById(R.id.register_fragment_button) != null);
        fillRegister(login, "mila@example.bg", "secret1", "secret1");
        // The rules checkbox must be ticked or the register button stays off.
        login.findViewById(R.id.register_agree_rules).performClick();
        login.findViewById(R.id.register_fragment_button).performClick();
        press(dialog("Регистрацията е успешна"), AlertDialog.BUTTON_POSITIVE);
        await(login::isFinishing);
        // Registration ends with RESULT_OK, not the login result code.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("secret1", server.findUser("mila@example.bg").password);
    }

    /** A half-filled register form stays on screen, filled, when the device is rotated. */
    @Test
    public void registerFormSurvivesRotation() {
        // A controller is built here instead of using start, so that recreate can destroy and
        // rebuild the activity as a rotation does.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login_text_register).performClick();
        await(() -> login.get().findViewById(R.id.register_fragment_button) != null);
        type(login.get(), R.id.register_fragment_username, "mila@example.bg");
        login.recreate();
        // The typed e-mail must be back in the rebuilt register form.
        assertEquals("mila@example.bg", text(login.get(), R.id.register_fragment_username));
    }

    /**
     * Fills the register e-mail, password and repeated password, in that order.
     */
    private static void fillRegister(Activity a, String email, String password, String again) {
        type(a, R.id.register_fragment_username, email);
        type(a, R.id.register_fragment_password, password);
        type(a, R.id.register_fragment_password_again, again);
    }

    /** Registration rules: the form's checks one at a time, then the server's refusal of a taken e-mail. */
    @Test
    public void registerFormChecks() {
        signUp("ana@example.bg");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_text_register).performClick();
        await(() -> login.findViewById(R.id.register_fragment_button) != null);
        View button = login.findViewById(R.id.register_fragment_button);
        // Each fill fixes the previous error and breaks the next rule, so each assertion sees a
        // single error.
        fillRegister(login, "ana.example.bg", "secret1", "secret1");
        assertEquals("Невалиден имейл", error(login, R.id.register_fragment_username).toString());
        fillRegister(login, "ana@example.bg", "12345", "12345");
        assertEquals("Паролата трябва да е поне 6 символа", error(login, R.id.register_fragment_password).toString());
        fillRegister(login, "ana@example.bg", "secret1", "secret2");
        assertEquals("Паролите не съвпадат", error(login, R.id.register_fragment_password_again).toString());
        fillRegister(login, "ana@example.bg", "secret1", "secret1");
        assertFalse(button.isEnabled());
        login.findViewById(R.id.register_agree_rules).performClick();
        assertTrue(button.isEnabled());

        // The user count before the refused sign-up, which must not grow.
        int users = server.users.size();
        button.performClick();
        press(dialog("Вече има профил с този имейл"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(login.isFinishing());
        assertEquals(users, server.users.size());
    }

    /** A tap on the reset form's login text (down, move, up) goes back to the login form once. */
    @Test
    public void loginTextOfResetFormSwitchesOnce() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_text_forgot_password).performClick();
        await(() -> login.findViewById(R.id.forgot_text_or_login) != null);
        // A one-element array lets the anonymous callback count; only LoginFragment creations are
        // counted.
        int[] shown = {0};
        // With false, only fragments of the activity's own manager are counted, not child
        // fragments.
        login.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, Bundle state) {
                if (f instanceof LoginFragment) shown[0]++;
            }
        }, false);
        View text = login.findViewById(R.id.forgot_text_or_login);
        // All three events share one timestamp and the point (5, 5). A view that switched on both
        // down and up would create the login fragment twice.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            text.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        await(() -> login.findViewById(R.id.login_fragment_button) != null);
        // Exactly one login fragment was created by the whole gesture.
        assertEquals(1, shown[0]);
    }

    /** The forgotten-password form asks the server to send a new one, then returns to the login form. */
    @Test
    public void resetPasswordRequestsMailAndReturnsToLogin() {
        signUp("ana@example.bg");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_text_forgot_password).performClick();
        await(() -> login.findViewById(R.id.forgot_fragment_button) != null);
        View button = login.findViewById(R.id.forgot_fragment_button);
        // The reset form rejects an e-mail without @ the same way the login form does.
        type(login, R.id.forgot_fragment_username, "ana.example.bg");
        assertFalse(button.isEnabled());
        assertEquals("Невалиден имейл", error(login, R.id.forgot_fragment_username).toString());

        type(login, R.id.forgot_fragment_username, "ana@example.bg");
        button.performClick();
        // The confirmation names the e-mail, and after it the login form returns.
        press(dialog("Изпратихме инструкции за нова парола на ana@example.bg"), AlertDialog.BUTTON_POSITIVE);
        await(() -> login.findViewById(R.id.login_fragment_button) != null);
        // The server marks the user's data with password_reset_requested.
        assertEquals(true, server.findUser("ana@example.bg").data.get("password_reset_requested"));
    }
}
