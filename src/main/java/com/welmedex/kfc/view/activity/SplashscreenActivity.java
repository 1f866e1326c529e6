/*
 * Shows a full-screen splash for two seconds, then tries to restore a saved session before opening
 * the home screen. When both saved tokens exist and are non-empty, the refresh token goes through
 * decodeString and is sent to request a new auth token. A successful reply updates the
 * application's login result and asks the account view model for the current customer, whose
 * observer stores it and moves on. Missing or empty tokens and non-success replies go straight to
 * startHomeActivity, which either runs the inherited permission request or starts HomeActivity and
 * finishes.
 */
package com.welmedex.kfc.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.viewmodel.AccountViewModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashscreenActivity extends BaseActivity {

    private static final String TAG = SplashscreenActivity.class.getSimpleName();

    private View splashScreenView;
    private boolean mustShowCountdown = true;
    private CountDownTimer countDownTimer;
    private AccountViewModel accountViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature must be called before content is added.
        setFullScreenMode();
        setContentView(R.layout.activity_splashscreen);
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        // The observer is attached at creation so that the customer requested after a token
        // refresh reaches it. Its arrival is what leaves the splash on the logged-in path.
        accountViewModel.getCurrentCustomerResult().observe(this, currentCustomerObserver);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        if (mustShowCountdown) {
            // Waits 2000 ms in total, and the 1000 ms ticks are ignored. Every onResume before the
            // first onFinish starts the wait again; onPause cancels it.
            countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Clearing the flag first makes any later onResume skip the wait and go home
                    // directly, for example while the refresh request is still running.
                    mustShowCountdown = false;
                    ifUserLoggedIn();
                }
            }.start();
        } else {
            startHomeActivity();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancelling here keeps onFinish from firing while the activity is in the background. The
        // next onResume builds a new timer as long as the flag is still set.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onPause();
    }

    private void startHomeActivity() {
        // The permission request runs only when both inherited checks hold. In that case this
        // activity neither starts home nor finishes here.
        if (checkPermissions() && isPermissionStartupNecessary()) {
            checkForPermissions(false);
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void setFullScreenMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A refresh is attempted only when both keys are present and both stored strings are
     * non-empty. Any other combination opens home directly. Exceptions are caught and printed.
     */
    private void ifUserLoggedIn() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                boolean hasSavedAuthToken = sharedPreferences.contains("prefs_kfc_auth_token");
                boolean hasSavedRefreshToken = sharedPreferences.contains("prefs_kfc_refresh_token");

                if (hasSavedAuthToken && hasSavedRefreshToken) {
                    String authToken = sharedPreferences.getString("prefs_kfc_auth_token", "");
                    String refreshToken = sharedPreferences.getString("prefs_kfc_refresh_token", "");

                    if (!authToken.isEmpty() && !refreshToken.isEmpty()) {
                        String base64DecodedToken = decodeString(refreshToken);
                        refreshAuthToken(base64DecodedToken);
                    } else {
                        startHomeActivity();
                    }
                } else {
                    startHomeActivity();
                }

            } else {
                startHomeActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAuthToken(final String refreshToken) {
        // The call is enqueued, so this method returns at once. The reply comes later through the
        // callback, which Retrofit on Android runs on the main thread.
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);

        Call<LoginResult> call = kfcRestClient.getNewAuthToken(refreshToken);

        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // On success the tokens are merged and the customer is fetched. On 401 or 422 the
                // error body is stored as the login result before going home. Other codes and
                // onFailure go home with the login result unchanged.
                if (response.isSuccessful()) {
                    LoginResult loginResult = response.body();
                    onTokenRefreshed(loginResult, refreshToken);
                } else if (response.code() == 401) {
                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(response.errorBody().charStream(), LoginResult.class);
                    KFCApplication.getInstance().setLoginResult(loginResult);
                    startHomeActivity();
                } else if (response.code() == 422) {
                    Gson gson = new Gson();
                    LoginResult loginResult = gson.fromJson(response.errorBody().charStream(), LoginResult.class);
                    KFCApplication.getInstance().setLoginResult(loginResult);
                    startHomeActivity();
                } else {
                    startHomeActivity();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                startHomeActivity();
            }
        });
    }

    /**
     * Updates the stored login result in place: the success flag and auth token come from the
     * reply, while the refresh token is the decoded one that was sent. The stored result must
     * already exist, because its setters are called without a check.
     */
    public void onTokenRefreshed(LoginResult loginResultReceived, String refreshToken) {
        LoginResult loginResult = KFCApplication.getInstance().getLoginResult();
        loginResult.setSuccess(loginResultReceived.isSuccess());
        loginResult.setAuthToken(loginResultReceived.getAuthToken());
        loginResult.setRefreshToken(refreshToken);
        KFCApplication.getInstance().setLoginResult(loginResult);

        // The answer to this request reaches currentCustomerObserver, which performs the
        // navigation.
        accountViewModel.requestForCurrentCustomer();
    }

    private Observer<Customer> currentCustomerObserver = new Observer<Customer>() {
        @Override
        public void onChanged(@Nullable Customer customerResponse) {
            // A null customer is not stored, but home still opens, so a failed customer lookup
            // does not keep the user on the splash.
            if (customerResponse != null) {
                KFCApplication.getInstance().setCurrentCustomer(customerResponse);
            }
            startHomeActivity();
        }
    };
}
