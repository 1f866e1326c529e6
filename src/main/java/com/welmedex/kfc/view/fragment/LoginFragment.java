/*
 * Runs the login form, where three entry points end in one result observer. Every edit of either
 * field sends both texts to loginDataChanged, and the published LoginFormState enables the button
 * and sets field errors. The button and the fingerprint prompt go through login(), which marks a
 * password login; Facebook clears that mark and goes through facebookCallback to loginWithFB. The
 * result observer hides the spinner and routes to loginSucceeded or showLoginFailed, and
 * isPasswordLogin then decides whether the fingerprint offer appears. Facebook answers only
 * because onActivityResult forwards to callbackManager, which the Facebook button registers
 * facebookCallback with.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.view.activity.LoginActivity;
import com.welmedex.kfc.viewmodel.LoginViewModel;

import java.util.Arrays;

/**
 * The login form: e-mail and password, Facebook, or the credentials saved behind the device's
 * biometric prompt. The host activity must be a LoginActivity implementing
 * OnRegisterTextClickedListener.
 */
public class LoginFragment extends BaseFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    private LoginViewModel loginViewModel;
    /**
     * One manager per fragment instance, shared by the Facebook button's registration and
     * onActivityResult; both must use this same object.
     */
    private CallbackManager callbackManager;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private AppCompatButton loginButton;
    private AppCompatButton fingerprintButton;
    private AppCompatButton facebookButton;
    private ProgressBar loadingProgressBar;
    private TextView forgotPasswordText;
    private TextView registerText;

    /**
     * Only a login with the form's credentials may offer to save them for the fingerprint.
     */
    private boolean isPasswordLogin = false;

    /**
     * Set in onAttach, which throws if the host does not implement the interface, so the text
     * listeners never see it null.
     */
    private OnRegisterTextClickedListener onRegisterTextClickedListener;

    private TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields are sent together on any change to either, so the form state always
            // judges the current pair; setText from the fingerprint path triggers it too.
            loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                    passwordEditText.getText().toString());
        }
    };

    /**
     * The Facebook access token is exchanged for the app's own login result.
     */
    private FacebookCallback<com.facebook.login.LoginResult> facebookCallback = new FacebookCallback<com.facebook.login.LoginResult>() {
        @Override
        public void onSuccess(com.facebook.login.LoginResult facebookLoginResult) {
            // Hidden again by the result observer; onCancel and onError never show it, so they
            // need not hide it.
            loadingProgressBar.setVisibility(View.VISIBLE);
            loginViewModel.loginWithFB(facebookLoginResult.getAccessToken().getToken());
        }

        // A cancelled Facebook login shows nothing and leaves the form as it was.
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            showLoginFailed(error.getMessage());
        }
    };

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host without the interface fails at once rather than on the
        // first tap of a text.
        if (context instanceof OnRegisterTextClickedListener) {
            onRegisterTextClickedListener = (OnRegisterTextClickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnRegisterTextClickedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initializeViews(view);

        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);

        loginViewModel.getLoginFormState().observe(getViewLifecycleOwner(), new Observer<LoginFormState>() {
            @Override
            public void onChanged(LoginFormState loginFormState) {
                // The button follows isDataValid on every state; errors are set only when present,
                // and the error values are string resource ids.
                loginButton.setEnabled(loginFormState.isDataValid());
                if (loginFormState.getUsernameError() != null) {
                    usernameEditText.setError(getString(loginFormState.getUsernameError()));
                }
                if (loginFormState.getPasswordError() != null) {
                    passwordEditText.setError(getString(loginFormState.getPasswordError()));
                }
            }
        });

        // The form and Facebook logins both answer here.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
            @Override
            public void onChanged(LoginResult loginResult) {
                loadingProgressBar.setVisibility(View.GONE);
                if (loginResult.isSuccess()) {
                    loginSucceeded(loginResult);
                } else {
                    showLoginFailed(loginResult.getMessage());
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before Facebook starts, so loginSucceeded never offers to save
                // credentials for this path.
                isPasswordLogin = false;
                LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
                // Passing the fragment makes Facebook's result arrive in this fragment's
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, Arrays.asList("email", "public_profile"));
            }
        });

        // Offered only once the user agreed and credentials were saved on this device.
        if (checkForBiometrics() && isUserAskForFingerprint() && isUserCredentials()) {
            fingerprintButton.setVisibility(View.VISIBLE);
        }
        // Attached in all cases, but the button can only be tapped when the check above made it
        // visible.
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBiometricPrompt();
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterTextClickedListener.OnForgotPasswordClicked();
            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterTextClickedListener.OnRegisterTextClicked();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Facebook's login screen answers through the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The callback manager sees the result before the superclass does.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initializeViews(View view) {
        usernameEditText = view.findViewById(R.id.login_fragment_username);
        passwordEditText = view.findViewById(R.id.login_fragment_password);
        loginButton = view.findViewById(R.id.login_fragment_button);
        fingerprintButton = view.findViewById(R.id.login_fragment_fingerprint_button);
        facebookButton = view.findViewById(R.id.login_fragment_facebook_button);
        loadingProgressBar = view.findViewById(R.id.login_fragment_loading);
        forgotPasswordText = view.findViewById(R.id.login_text_forgot_password);
        registerText = view.findViewById(R.id.login_text_register);
    }

    private void login() {
        // Set before the request so loginSucceeded, running later from the observer, sees which
        // path started it.
        isPasswordLogin = true;
        loadingProgressBar.setVisibility(View.VISIBLE);
        loginViewModel.login(usernameEditText.getText().toString(), passwordEditText.getText().toString());
    }

    /**
     * The device's prompt guards the saved credentials; they fill the form and log in.
     */
    private void showBiometricPrompt() {
        // The builder requires negative button text when no device-credential fallback is allowed;
        // without it build() throws.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Вход с пръстов отпечатък")
                .setNegativeButtonText(getString(R.string.pop_dialog_cancel))
                .build();
        // The main executor runs the callback on the UI thread, so it may touch the fields; only
        // success is handled, and errors or failed matches leave the form as it is.
        new BiometricPrompt(this, ContextCompat.getMainExecutor(getContext()), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                // Index 0 is the username and 1 the password; filling the fields also runs the
                // watcher, then login() sends them as a password login.
                String[] credentials = getUserCredentials();
                usernameEditText.setText(credentials[0]);
                passwordEditText.setText(credentials[1]);
                login();
            }
        }).authenticate(promptInfo);
    }

    /**
     * Stores the login, then asks the activity to fetch the customer, which closes the screen.
     * After a form login on a device with biometrics, the user is first asked whether to keep the
     * credentials for the fingerprint.
     */
    private void loginSucceeded(LoginResult loginResult) {
        // Stored before the activity is told, so the screens opened next find the login in the
        // application.
        KFCApplication.getInstance().setLoginResult(loginResult);
        saveUserAuthTokens(loginResult);

        // Example: a Facebook login, a device without biometrics, or a user already asked goes
        // straight on; only a form login on a biometric device whose user was not yet asked
        // reaches the dialog.
        if (!isPasswordLogin || !checkForBiometrics() || isUserAskForFingerprint()) {
            ((LoginActivity) getActivity()).customerLoggedIn();
            return;
        }
        // Read now and captured, so the dialog saves what was sent, not what the fields hold when
        // the user answers.
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // Not cancelable, so the user must pick a button, and both buttons end in
        // customerLoggedIn.
        PopDialog.make()
                .with()
                .init(getContext(), getActivity())
                .body("Желаете ли следващия път да влизате с пръстов отпечатък?")
                .cancelable(false)
                .when(R.string.exit_app_positive, new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View view) {
                        // Credentials are saved only on the positive answer; the negative one
                        // stores nothing here.
                        saveUserCredentials(username, password, true);
                        dialog.dismiss();
                        ((LoginActivity) getActivity()).customerLoggedIn();
                    }
                })
                .when(R.string.exit_app_negative, new PopDialog.OnNegativeClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View view) {
                        dialog.dismiss();
                        ((LoginActivity) getActivity()).customerLoggedIn();
                    }
                })
                .show();
    }

    /**
     * Used both for failed results from the view model and for Facebook errors; the form keeps its
     * contents and the single button only closes the dialog.
     */
    private void showLoginFailed(String message) {
        PopDialog.make()
                .with()
                .init(getContext(), getActivity())
                .title("Грешка!")
                .body(message)
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .setTitleBackground(R.layout.red_alertdialog_title_bckg).show();
    }

    /**
     * Implemented by the host activity: the register and forgot-password texts were tapped.
     */
    public interface OnRegisterTextClickedListener {

        void OnRegisterTextClicked();

        void OnForgotPasswordClicked();
    }
}
