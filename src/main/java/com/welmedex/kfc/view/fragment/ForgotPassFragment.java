/*
 * Shows a password-reset form (an email field, a reset button and a link back to login) driven by
 * LoginViewModel. Every edit to the email is validated through resetPasswordDataChanged, and the
 * observed form state enables the button and shows field errors. Pressing the button shows a
 * progress bar and calls resetPassword. The observed result hides the progress bar and, on
 * success, opens a PopDialog. The host activity must implement OnForgotLoginPageClickedListener;
 * both the dialog's confirm button and a tap on the login text call it to return to login.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.LoginViewModel;

public class ForgotPassFragment extends Fragment {

    private LoginViewModel resetViewModel;
    private EditText resetEmailEditText;
    private AppCompatButton resetButton;
    private ProgressBar loadingProgressBar;
    private TextView resetTextOrLogin;

    public ForgotPassFragment() {

    }

    /**
     * Use this instance of the fragment.
     */
    public static ForgotPassFragment newInstance() {
        return new ForgotPassFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment, so the form state and result last as long as the fragment, not
        // just its view.
        resetViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
    }

    private OnForgotLoginPageClickedListener onForgotLoginPageClickedListener;

    /**
     * Lets the host switch from this screen back to the login screen.
     */
    public interface OnForgotLoginPageClickedListener {
        void onForgotLoginPageClicked();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checking when the fragment attaches makes a host without the callback fail at once, not
        // at the first tap.
        if (context instanceof OnForgotLoginPageClickedListener) {
            onForgotLoginPageClickedListener = (OnForgotLoginPageClickedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnForgotLoginPageClickedListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.forgot_pass_fragment, container, false);

        initializeViews(view);

        resetEmailEditText.addTextChangedListener(afterTextChangedListener);
        resetTextOrLogin.setOnTouchListener(onLoginTextTouchListener);

        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so each onCreateView adds fresh ones without duplicates.
        resetViewModel.getResetPasswordFormState().observe(getViewLifecycleOwner(), new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState resetPasswordFormState) {
                if (resetPasswordFormState == null) {
                    return;
                }
                // The button follows validity on every state, but setError is called only when the
                // state carries an error message.
                resetButton.setEnabled(resetPasswordFormState.isDataValid());
                if (resetPasswordFormState.getUsernameError() != null) {
                    resetEmailEditText.setError(getString(resetPasswordFormState.getUsernameError()));
                }

            }
        });

        resetViewModel.getResetPasswordResult().observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult resetPasswordResult) {
                if (resetPasswordResult == null) {
                    return;
                }
                // The progress bar is hidden for any non-null result, success or failure; only
                // success opens the dialog.
                loadingProgressBar.setVisibility(View.GONE);

                if (resetPasswordResult.isSuccess()) {
                    // Show Dialog
                    PopDialog.make()
                            .with().init(getContext(), getActivity())
                            .body(resetPasswordResult.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialog, View view) {
                                    // After confirming go back to Login Fragment
                                    onForgotLoginPageClickedListener.onForgotLoginPageClicked();
                                }
                            }).show();
                }
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request so the user sees work in progress until the result
                // observer hides it.
                loadingProgressBar.setVisibility(View.VISIBLE);

                // Sends the field's current text as it stands; it is not trimmed here.
                resetViewModel.resetPassword(resetEmailEditText.getText().toString());
            }
        });

        return view;
    }

    private void initializeViews(View view) {

        resetEmailEditText = view.findViewById(R.id.forgot_fragment_username);
        resetButton = view.findViewById(R.id.forgot_fragment_button);
        loadingProgressBar = view.findViewById(R.id.forgot_fragment_loading);
        resetTextOrLogin = view.findViewById(R.id.forgot_text_or_login);

        // The markup holds two differently colored font spans; fromHtml turns it into styled text
        // for the TextView.
        resetTextOrLogin.setText(Html.fromHtml("<font color=#000000>Имате профил?</font> &nbsp <font color=#E4002B>Вход</font>"));
    }

    private TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-validates the whole current text after each edit, which feeds the form-state
            // observer above.
            resetViewModel.resetPasswordDataChanged(resetEmailEditText.getText().toString());
        }
    };

    private View.OnTouchListener onLoginTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every MotionEvent of a tap is consumed by returning true; only the final up switches
            // screens, so one tap switches once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onForgotLoginPageClickedListener.onForgotLoginPageClicked();
            }
            return true;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
