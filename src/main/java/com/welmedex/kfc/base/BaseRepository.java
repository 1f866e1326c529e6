/*
 * Common base for repositories; it holds the Application for reading resources and starting
 * activities. refreshAuthToken sends the stored refresh token to the refresh endpoint and folds
 * the answer into the application-wide LoginResult: a success updates the auth token, a 401 or 422
 * ends the session, and every outcome reaches the OnRefreshTokenSuccess passed in. errorBody turns
 * a failed response into a model, and the remaining helpers translate city names and open the
 * login screen from outside an activity.
 */
package com.welmedex.kfc.base;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.view.activity.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseRepository {

    private static final String TAG = BaseRepository.class.getSimpleName();

    private Application application;

    private LoginResult loginResult;

    private OnRefreshTokenSuccess listener;

    public BaseRepository(Application application) {
        this.application = application;
    }

    public void refreshAuthToken(OnRefreshTokenSuccess onRefreshTokenSuccess) {
        listener = onRefreshTokenSuccess;
        // With no login result the request still goes out, carrying an empty refresh token.
        final String refreshToken = KFCApplication.getInstance().getLoginResult() != null ? KFCApplication.getInstance().getLoginResult().getRefreshToken() : "";
        KFCRestClient callRefreshToken = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        callRefreshToken.getNewAuthToken(refreshToken).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(@NonNull Call<LoginResult> call, @NonNull Response<LoginResult> response) {
                if (response.isSuccessful()) {
                    LoginResult refreshedLogin = response.body();
                    onTokenRefreshed(refreshedLogin);
                    // Global state is updated before the caller is told, so the listener already
                    // finds the new token in KFCApplication.
                    onRefreshTokenSuccess.authTokenRefreshed(refreshedLogin);
                } else if (response.code() == 401) {
                    LoginResult loginResultError = errorBody(response, LoginResult.class);
                    // The error result stored here is replaced shortly after by a logged-out one,
                    // so the app ends logged out while the listener still receives the server's
                    // error.
                    onTokenFailed(loginResultError);
                    // The Facebook logout runs only when both an access token and a profile are
                    // present.
                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    LoginResult logout = new LoginResult(false, null, null, null);
                    KFCApplication.getInstance().setLoginResult(logout);
                    onRefreshTokenSuccess.authTokenFailed(loginResultError);
                } else if (response.code() == 422) {
                    LoginResult loginResultError = errorBody(response, LoginResult.class);
                    onTokenFailed(loginResultError);
                    if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    LoginResult logout = new LoginResult(false, null, null, null);
                    KFCApplication.getInstance().setLoginResult(logout);
                    onRefreshTokenSuccess.authTokenFailed(loginResultError);
                } else {
                    // Another status (a server error) keeps the login; the caller is told.
                    onRefreshTokenSuccess.authTokenFailed(errorBody(response, LoginResult.class));
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResult> call, @NonNull Throwable t) {
                // No answer (network error, timeout): the login is kept; the caller is told.
                onRefreshTokenSuccess.authTokenFailed(new Gson().fromJson(application.getString(R.string.server_error_string), LoginResult.class));
            }
        });
    }

    /**
     * The error body of a failed response read as type. A body that is empty or not JSON of that
     * type (e.g. a proxy's HTML error page) reads as the server_error_string resource instead.
     */
    public <T> T errorBody(Response<?> response, Class<T> type) {
        Gson gson = new Gson();
        T error = null;
        try {
            // Called only for unsuccessful responses, because Retrofit leaves errorBody() null on
            // success.
            error = gson.fromJson(response.errorBody().charStream(), type);
        } catch (JsonParseException e) {
            // Not JSON of that type: the generic server error below.
        }
        return error != null ? error : gson.fromJson(application.getString(R.string.server_error_string), type);
    }

    /**
     * Copies only the success flag and the auth token onto the application's current LoginResult,
     * so its refresh token and other fields survive. That current result must not be null.
     */
    public void onTokenRefreshed(LoginResult loginResult) {
        this.loginResult = KFCApplication.getInstance().getLoginResult();
        this.loginResult.setSuccess(loginResult.isSuccess());
        this.loginResult.setAuthToken(loginResult.getAuthToken());
        KFCApplication.getInstance().setLoginResult(this.loginResult);
    }

    /**
     * Replaces the whole login state, refresh token included, with the error result.
     */
    public void onTokenFailed(LoginResult loginResult) {
        KFCApplication.getInstance().setLoginResult(loginResult);
    }

    /**
     * Matches three Cyrillic city names case-insensitively and returns their Latin spellings, so
     * "БУРГАС" gives "Burgas". Any other name comes back unchanged, and null throws.
     */
    public String translateCityToEn(String city) {
        if (city.equalsIgnoreCase("София")) {
            city = "Sofia";
        } else if (city.equalsIgnoreCase("Бургас")) {
            city = "Burgas";
        } else if (city.equalsIgnoreCase("Пловдив")) {
            city = "Plovdiv";
        }
        return city;
    }

    public void navigateToLoginScreen(boolean fromWishlist) {
        Intent loginIntent = new Intent(application, LoginActivity.class);
        loginIntent.putExtra("redirect_to_home_screen", fromWishlist);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent starts from the Application
        // context rather than from an Activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        application.startActivity(loginIntent);
    }


    /**
     * Both callbacks run where Retrofit delivers responses, which on Android is the main thread.
     */
    public interface OnRefreshTokenSuccess {
        void authTokenRefreshed(LoginResult loginResult);

        void authTokenFailed(LoginResult loginResult);
    }
}
