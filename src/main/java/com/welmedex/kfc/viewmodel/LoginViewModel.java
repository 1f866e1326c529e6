/*
 * Checks the login, registration and password-reset forms and sends the actual requests to
 * AuthenticationRepository as Gson JSON bodies. Each `*DataChanged` method runs that form's checks
 * in a fixed order. It publishes a LoginFormState carrying only the first failing message, or a
 * valid state, to that form's own LiveData. Request methods return nothing. Their outcomes arrive
 * through the repository's LiveData, which the result getters pass straight through.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.PatternsCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.repository.AuthenticationRepository;

public class LoginViewModel extends AndroidViewModel {

    private static final String TAG = LoginViewModel.class.getSimpleName();

    /**
     * Built once in the constructor from the Application. It owns the login, reset and register
     * result LiveData this class exposes.
     */
    private AuthenticationRepository loginRepository;

    /**
     * Each form has its own stream, so validating one screen never overwrites the state another
     * screen is observing.
     */
    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginFormState> resetPasswordFormState = new MutableLiveData<>();
    private MutableLiveData<LoginFormState> registerFormState = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
        loginRepository = new AuthenticationRepository(application);
    }

    public LiveData<LoginFormState> getRegisterFormState() {
        return registerFormState;
    }

    public LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    public LiveData<LoginFormState> getResetPasswordFormState() {
        return resetPasswordFormState;
    }

    /**
     * The LiveData belongs to the repository, and this getter only passes it through.
     */
    public LiveData<LoginResult> getLoginResult() {
        return loginRepository.getLoginResult();
    }


    /**
     * The email argument is sent under the "user_login" key. Results arrive through
     * getLoginResult(), not as a return value.
     */
    public void login(String email, String password) {

        JsonObject loginBody = new JsonObject();
        loginBody.addProperty("user_login", email);
        loginBody.addProperty("password", password);

        loginRepository.login(loginBody);
    }

    public void resetPassword(String email) {
        loginRepository.resetPassword(email);
    }

    public LiveData<LoginResult> getResetPasswordResult() {
        return loginRepository.getResetPasswordResult();
    }

    public LiveData<LoginResult> getRegisterResult() {
        return loginRepository.getRegisterResult();
    }

    /**
     * Both `loginWithFB` overloads go to the same repository call. They differ only in the JSON
     * keys sent: email plus fid here, and fb_access_token alone below.
     */
    public void loginWithFB(String email, String fid) {

        JsonObject loginBody = new JsonObject();
        loginBody.addProperty("email", email);
        loginBody.addProperty("fid", fid);
        Log.i(TAG, "loginWithFB");
        loginRepository.loginWithFacebook(loginBody);
    }

    public void loginWithFB(String fb_access_token) {

        JsonObject loginBody = new JsonObject();
        loginBody.addProperty("fb_access_token", fb_access_token);
        Log.i(TAG, "loginWithFB");
        loginRepository.loginWithFacebook(loginBody);
    }

    public void registerNewProfile(String email, String pass, String confPass) {

        // Builds a nested body of the form {"user": {"email", "password",
        // "password_confirmation"}}, with the inner object under the "user" key.
        JsonObject user = new JsonObject();
        JsonObject newProfile = new JsonObject();

        user.addProperty("email", email);
        user.addProperty("password", pass);
        user.addProperty("password_confirmation", confPass);
        newProfile.add("user", user);

        loginRepository.signUp(newProfile);
    }

    public void registerDataChanged(String username, String password, String password2, boolean checkbox) {
        if (!isRegisterNameValid(username)) {
            registerFormState.setValue(new LoginFormState(R.string.invalid_username, null, null, null));
        } else if (!isRegisterPasswordValid(password)) {
            registerFormState.setValue(new LoginFormState(null, R.string.invalid_password, null, null));
        } else if (!isPasswordMatch(password, password2)) {
            // The password was already proven non-null by the length check above, so equals() here
            // is called on a non-null string.
            registerFormState.setValue(new LoginFormState(null, null, R.string.invalid_password_match, null));
        } else if (!checkbox) {
            registerFormState.setValue(new LoginFormState(null, null, null, R.string.invalid_checkbox_checked));
        } else {
            registerFormState.setValue(new LoginFormState(true));
        }
    }

    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null, null, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password, null, null));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    public void resetPasswordDataChanged(String username) {
        if (!isResetPasswordNameValid(username)) {
            resetPasswordFormState.setValue(new LoginFormState(R.string.invalid_username, null, null, null));
        } else {
            resetPasswordFormState.setValue(new LoginFormState(true));
        }
    }

    /**
     * With '@' present, the whole string must match PatternsCompat.EMAIL_ADDRESS. Without '@', the
     * else branch tests contains("@") again, which is false, so any name without '@' fails. For
     * example, "john" fails and "john@" fails the pattern.
     */
    private boolean isRegisterNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return PatternsCompat.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return username.contains("@") && !username.trim().isEmpty();
        }
    }

    /**
     * Same rule as isRegisterNameValid: only strings matching the email pattern pass.
     */
    private boolean isUserNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return PatternsCompat.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return username.contains("@") && !username.trim().isEmpty();
        }
    }

    /**
     * Length is counted after trim(), so "  abc  " counts as 3 and fails, while "abc def" counts
     * as 7 and passes.
     */
    private boolean isRegisterPasswordValid(String password) {
        return password != null && password.trim().length() >= 6;
    }

    /**
     * `> 5` on the trimmed length is the same bound as `>= 6` in isRegisterPasswordValid, so login
     * and registration accept the same passwords.
     */
    private boolean isPasswordValid(String password) {
        return password != null && password.trim().length() > 5;
    }

    private boolean isPasswordMatch(String password, String password2) {
        return password.equals(password2);
    }

    /**
     * Same email-only rule as the login and register name checks.
     */
    private boolean isResetPasswordNameValid(String username) {
        if (username == null) {
            return false;
        }
        if (username.contains("@")) {
            return PatternsCompat.EMAIL_ADDRESS.matcher(username).matches();
        } else {
            return username.contains("@") && !username.trim().isEmpty();
        }
    }
}
