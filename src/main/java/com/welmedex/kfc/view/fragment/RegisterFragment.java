/*
 * Registration form with username, password, repeated password and an agree-to-rules checkbox.
 * Every text edit or checkbox change sends all four values to LoginViewModel.registerDataChanged.
 * The form-state LiveData then enables the register button and puts errors on the fields. The
 * register button shows a progress bar and calls registerNewProfile, and the result LiveData hides
 * the progress bar and opens a failure or success dialog. Success sets RESULT_OK on the host
 * activity and finishes it. The host must implement OnRegisterLoginPageClickedListener, which the
 * "login" text uses to switch pages, and the agreement sentence carries two clickable links to
 * static pages.
 */
package com.welmedex.kfc.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.LoginViewModel;

public class RegisterFragment extends BaseFragment {

    private static final String TAG = RegisterFragment.class.getSimpleName();

    private LoginViewModel registerViewModel;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText passwordAgainEditText;
    private AppCompatButton registerButton;
    private ProgressBar loadingProgressBar;
    private TextView registerTextOrLogin;
    private AppCompatCheckBox registerAgreeRulesCheckBox;
    private AppCompatCheckBox registerSubscribeCheckBox;
    private AppCompatTextView registerTextAgreeRules;
    /**
     * The spans are attached in constructCheckBoxString, not here, so these strings are plain text
     * until the view is built.
     */
    private SpannableString linkTextRules = new SpannableString("Правата за ползване");
    private SpannableString linkTextPrivacy = new SpannableString("Уведомлението за поверителност");

    /**
     * Assigned in onAttach, which throws if the host does not implement the interface, so it is
     * non-null once the fragment is attached.
     */
    private OnRegisterLoginPageClickedListener onRegisterLoginPageClickedListener;

    /**
     * Spread over the whole rules phrase. A tap passes the number given here to
     * navigateToStaticPage; the privacy span below works the same way with its own number.
     */
    ClickableSpan clickableSpanTextRules = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            navigateToStaticPage(5);
        }
    };

    ClickableSpan clickableSpanTextPrivacy = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            navigateToStaticPage(15);
        }
    };

    /**
     * One watcher is shared by all three text fields, so an edit to any of them revalidates the
     * whole form against the current checkbox state.
     */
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
            // Reads every field instead of using only the edited text, because the password check
            // needs both password values together.
            registerViewModel.registerDataChanged(usernameEditText.getText().toString(),
                    passwordEditText.getText().toString(),
                    passwordAgainEditText.getText().toString(),
                    registerAgreeRulesCheckBox.isChecked());
        }
    };

    private CompoundButton.OnCheckedChangeListener registerAgreeRulesCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // A checked box clears the error an unchecked one was given.
                registerAgreeRulesCheckBox.setError(null);
                registerViewModel.registerDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        passwordAgainEditText.getText().toString(), isChecked);
            } else {
                // Unchecking sends the same data with false, but leaves the checkbox error as it
                // is until the form state sets a new one.
                registerViewModel.registerDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        passwordAgainEditText.getText().toString(), isChecked);
            }
        }
    };

    private View.OnTouchListener onLoginTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Runs for every touch event the text receives, not only for a finished tap. Returning
            // false leaves the event unconsumed.
            onRegisterLoginPageClickedListener.onRegisterLoginPageClicked();
            return false;
        }
    };

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginViewModel, scoped to this fragment, supplies both the register form state and the
        // register result.
        registerViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnRegisterLoginPageClickedListener) {
            onRegisterLoginPageClickedListener = (OnRegisterLoginPageClickedListener) context;
        } else {
            // Fails at attach time, so a wrong host fails before any click could reach a missing
            // listener.
            throw new RuntimeException(context.toString() + " must implement OnRegisterLoginPageClickedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        // Must run before constructCheckBoxString and the listener setup below, which all use the
        // fields it assigns.
        initializeViews(view);
        constructCheckBoxString();

        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordAgainEditText.addTextChangedListener(afterTextChangedListener);
        registerAgreeRulesCheckBox.setOnCheckedChangeListener(registerAgreeRulesCheckBoxListener);
        registerTextOrLogin.setOnTouchListener(onLoginTextTouchListener);

        registerViewModel.getRegisterFormState().observe(getViewLifecycleOwner(), new Observer<LoginFormState>() {
            @Override
            public void onChanged(@Nullable LoginFormState loginFormState) {
                // A null state is ignored. Otherwise the button follows isDataValid, and only
                // non-null error resource ids are shown, so this observer never clears an error
                // shown earlier.
                if (loginFormState == null) {
                    return;
                }
                registerButton.setEnabled(loginFormState.isDataValid());

                if (loginFormState.getUsernameError() != null) {
                    usernameEditText.setError(getString(loginFormState.getUsernameError()));
                }
                if (loginFormState.getPasswordError() != null) {
                    passwordEditText.setError(getString(loginFormState.getPasswordError()));
                }
                if (loginFormState.getPasswordAgainError() != null) {
                    passwordAgainEditText.setError(getString(loginFormState.getPasswordAgainError()));
                }
                if (loginFormState.getCheckBoxCheckedError() != null) {
                    registerAgreeRulesCheckBox.setMaxLines(2);
                    registerAgreeRulesCheckBox.setError(getString(loginFormState.getCheckBoxCheckedError()));
                }
            }
        });

        registerViewModel.getRegisterResult().observe(getViewLifecycleOwner(), new Observer<LoginResult>() {
            @Override
            public void onChanged(@Nullable LoginResult loginResult) {
                if (loginResult == null) {
                    return;
                }
                // The progress bar is hidden for both outcomes before the dialog opens.
                loadingProgressBar.setVisibility(View.GONE);
                if (!loginResult.isSuccess()) {
                    showRegisterFailed(loginResult);
                }
                if (loginResult.isSuccess()) {
                    showRegisterSuccess(loginResult);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar stays visible until the result observer hides it. The checkbox
                // value is not sent here; it only affects whether the form state enables this
                // button.
                loadingProgressBar.setVisibility(View.VISIBLE);
                registerViewModel.registerNewProfile(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString(),
                        passwordAgainEditText.getText().toString());
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initializeViews(View view) {
        usernameEditText = view.findViewById(R.id.register_fragment_username);
        passwordEditText = view.findViewById(R.id.register_fragment_password);
        passwordAgainEditText = view.findViewById(R.id.register_fragment_password_again);
        registerButton = view.findViewById(R.id.register_fragment_button);
        loadingProgressBar = view.findViewById(R.id.register_fragment_loading);
        registerTextOrLogin = view.findViewById(R.id.register_text_or_login);
        // HTML markup gives the two parts of the prompt different colors within one TextView.
        registerTextOrLogin.setText(Html.fromHtml("<font color=#000000>Имате профил?</font> &nbsp <font color=#E4002B>Вход</font>"));
        registerAgreeRulesCheckBox = view.findViewById(R.id.register_agree_rules);
        registerSubscribeCheckBox = view.findViewById(R.id.register_subscribe);
        registerTextAgreeRules = view.findViewById(R.id.register_text_agree_rules);
        // Without LinkMovementMethod the ClickableSpans in this text would not receive taps.
        registerTextAgreeRules.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each span covers its whole phrase, from 0 to its length. setText first replaces any earlier
     * content, so building the sentence again on a later onCreateView does not duplicate it; the
     * appends then give "Запознах се с ", the rules link, " и ", the privacy link and " и ги
     * приемам".
     */
    private void constructCheckBoxString() {
        linkTextRules.setSpan(clickableSpanTextRules, 0, linkTextRules.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkTextPrivacy.setSpan(clickableSpanTextPrivacy, 0, linkTextPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        registerTextAgreeRules.setText("Запознах се с ");
        registerTextAgreeRules.append(linkTextRules);
        registerTextAgreeRules.append(" и ");
        registerTextAgreeRules.append(linkTextPrivacy);
        registerTextAgreeRules.append(" и ги приемам");
    }

    /**
     * Shows the server message under an error title with the red title background. The positive
     * button only dismisses, so the user stays on the form to try again.
     */
    private void showRegisterFailed(LoginResult loginResult) {
        PopDialog.make()
                .with()
                .init(getContext(), getActivity())
                .title("Грешка!")
                .body(loginResult.getMessage())
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .setTitleBackground(R.layout.red_alertdialog_title_bckg).show();
    }

    /**
     * Shows the message with no title and the blue title background. The positive button dismisses
     * the dialog, sets RESULT_OK on the host activity and finishes it, so a caller that started it
     * for a result is told the registration succeeded.
     */
    private void showRegisterSuccess(LoginResult loginResult) {
        PopDialog.make()
                .with()
                .init(getContext(), getActivity())
                .body(loginResult.getMessage())
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View view) {
                        dialog.dismiss();
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                })
                .setTitleBackground(R.layout.blue_alertdialog_title_bckg).show();
    }

    /**
     * The host activity must implement this; RegisterFragment calls it when the "login" text is
     * touched.
     */
    public interface OnRegisterLoginPageClickedListener {

        void onRegisterLoginPageClicked();
    }
}
