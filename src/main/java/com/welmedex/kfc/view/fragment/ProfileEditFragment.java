/*
 * Shows and edits the signed-in customer's profile and newsletter subscription through
 * AccountViewModel. Each resume asks for the current customer. The answer either fills the name,
 * family and email fields and blanks both password fields, or, when it carries only a success
 * flag, reports the result of an update in a dialog. The change button turns the form into JSON
 * and sends it, and sets buttonPressed so a later customer load raises the success dialog. Email
 * and password edits feed the view model's validation, whose form state enables the button and
 * marks field errors, while a separate observer and checkbox listener read and toggle the
 * subscription.
 */
package com.welmedex.kfc.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginFormState;
import com.welmedex.kfc.model.Subscriber;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.view.activity.LoginActivity;
import com.welmedex.kfc.viewmodel.AccountViewModel;

public class ProfileEditFragment extends BaseFragment {

    private static final String TAG = ProfileEditFragment.class.getSimpleName();
    private AccountViewModel accountViewModel;
    private TextInputEditText nameEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText passwordAgainEditText;
    private AppCompatButton changeButton;
    private ProgressBar loadingProgressBar;
    private TextInputEditText familyEditText;
    private TextInputEditText emailEditText;
    private CheckBox subscribeCheckBox;
    /**
     * Set when the change button is pressed. The next customer details then show the success
     * dialog once and reset the flag; a refused update resets it as well.
     */
    private boolean buttonPressed = false;

    /**
     * Holds the new password from the last submit. It is set only when both password fields were
     * filled, and cleared when the server refuses the update.
     */
    private String textPasswordTemp = null;

    public static ProfileEditFragment newInstance() {
        return new ProfileEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it and its LiveData survive recreation of
        // the view but not of the fragment.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back to this screen reloads the customer. The answer
        // arrives in the current-customer observer registered in onCreateView, which also hides
        // the progress bar.
        accountViewModel.requestForCurrentCustomer();
        super.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_edit_profile_label, container, false);
        initializeViews(root);

        // The subscription answer, and the answer after each change made through the checkbox, is
        // handled by subscribeObserver.
        this.accountViewModel.getSubscribeRequest();
        this.accountViewModel.getSubscribeResult().observe(getViewLifecycleOwner(), subscribeObserver);

        // The first-name field is not watched, so edits to it never rerun validation. One watcher
        // instance serves all three fields, and it always reads all three, not just the one that
        // was edited.
        emailEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);
        passwordAgainEditText.addTextChangedListener(afterTextChangedListener);

        this.accountViewModel.getAccountFormState().observe(getViewLifecycleOwner(), new Observer<LoginFormState>() {
            @Override
            public void onChanged(LoginFormState accountFormState) {
                if (accountFormState == null) {
                    return;
                }
                // The button follows isDataValid on every state change, and each error is applied
                // only to its own field when it is present.
                changeButton.setEnabled(accountFormState.isDataValid());
                if (accountFormState.getUsernameError() != null) {
                    emailEditText.setError(getString(accountFormState.getUsernameError()));
                }
                if (accountFormState.getPasswordError() != null) {
                    passwordEditText.setError(getString(accountFormState.getPasswordError()));
                }
                if (accountFormState.getPasswordAgainError() != null) {
                    passwordAgainEditText.setError(getString(accountFormState.getPasswordAgainError()));
                }
            }
        });


        this.accountViewModel.getCurrentCustomerResult().observe(getViewLifecycleOwner(), new Observer<Customer>() {
            @Override
            public void onChanged(Customer customerDetails) {

                loadingProgressBar.setVisibility(View.GONE);
                // Two answer shapes share this LiveData: customer details from a load, or a bare
                // success flag and message from an update. A null answer, or one with neither,
                // only hides the progress bar.
                if (customerDetails != null && customerDetails.getCustomerDetails() != null) {

                    // The submitted password goes to saveUserChangedPassword only when
                    // checkForBiometrics, isUserCredentials and isUserAskForFingerprint all return
                    // true and a password pair was sent earlier.
                    if (checkForBiometrics() && isUserCredentials() && isUserAskForFingerprint() && textPasswordTemp != null) {
                        saveUserChangedPassword(textPasswordTemp);
                    }

                    // Trace of a successful change: the click sets buttonPressed, and the update
                    // answer arrives with success true and shows its message dialog. Pressing OK
                    // there calls requestForCurrentCustomer, and that reload lands here with
                    // buttonPressed still true, so the success text is shown once and the flag is
                    // reset.
                    if (buttonPressed) {
                        PopDialog.make()
                                .with()
                                .init(getContext(), getActivity())
                                .body(R.string.profile_change_successful)
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View button) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        buttonPressed = false;
                    }
                    // Each loaded customer replaces the one kept by KFCApplication before the
                    // fields are refilled.
                    KFCApplication.getInstance().setCurrentCustomer(customerDetails);
                    nameEditText.setText(customerDetails.getCustomerDetails().getAttributes().getFirstName());
                    familyEditText.setText(customerDetails.getCustomerDetails().getAttributes().getLastName());
                    emailEditText.setText(customerDetails.getCustomerDetails().getAttributes().getEmail());
                    // Blanking both password fields means the next submit sends no password unless
                    // both are typed again, because constructAccountDataToJson skips the pair when
                    // either field is empty. These setText calls also fire the watcher, so
                    // validation reruns on the loaded values.
                    passwordEditText.setText("");
                    passwordEditText.clearFocus();
                    passwordAgainEditText.setText("");
                    passwordAgainEditText.clearFocus();

                } else if (customerDetails != null && customerDetails.getSuccess() != null) {
                    // On success, OK reloads the customer, so the form is refilled from the
                    // server's copy.
                    if (customerDetails.getSuccess()) {
                        PopDialog.make().with()
                                .init(getContext(), getActivity())
                                .body(customerDetails.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View button) {
                                        accountViewModel.requestForCurrentCustomer();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        // A refused update is neither reported as saved nor kept for the
                        // fingerprint login on a later load.
                        buttonPressed = false;
                        textPasswordTemp = null;
                        PopDialog.make().with()
                                .init(getContext(), getActivity())
                                .title("Грешка!")
                                .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                                .body(customerDetails.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View button) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar stays visible until the current-customer observer receives an
                // answer of any kind.
                loadingProgressBar.setVisibility(View.VISIBLE);
                accountViewModel.setCurrentCustomerDetails(constructAccountDataToJson());
                buttonPressed = true;
            }
        });

        return root;
    }

    private void initializeViews(View root) {
        nameEditText = root.findViewById(R.id.account_fragment_name);
        passwordEditText = root.findViewById(R.id.account_fragment_password);
        passwordAgainEditText = root.findViewById(R.id.account_fragment_password_confirmation);
        changeButton = root.findViewById(R.id.account_fragment_button);
        loadingProgressBar = root.findViewById(R.id.account_fragment_loading);
        familyEditText = root.findViewById(R.id.account_fragment_family);
        emailEditText = root.findViewById(R.id.account_fragment_email);
        subscribeCheckBox = root.findViewById(R.id.account_fragment_subscribe);
    }

    /**
     * Builds a partial update: first name, last name and email are each sent only when non-empty,
     * and the password pair only when both fields have text. Example: name Ana, empty family,
     * email filled and only the first password typed gives first_name and email, no password keys,
     * and leaves textPasswordTemp unchanged.
     */
    private JsonObject constructAccountDataToJson() {
        JsonObject jsonObject = new JsonObject();
        if (!nameEditText.getText().toString().isEmpty()) {
            jsonObject.addProperty("first_name", nameEditText.getText().toString());
        }
        if (!familyEditText.getText().toString().isEmpty()) {
            jsonObject.addProperty("last_name", familyEditText.getText().toString());
        }
        if (!emailEditText.getText().toString().isEmpty()) {
            jsonObject.addProperty("email", emailEditText.getText().toString());
        }
        // No match check is made here. Whether the two values may be sent depends on the button
        // state set by the form-state observer.
        if (!passwordEditText.getText().toString().isEmpty() && !passwordAgainEditText.getText().toString().isEmpty()) {
            jsonObject.addProperty("password", passwordEditText.getText().toString());
            jsonObject.addProperty("password_confirmation", passwordAgainEditText.getText().toString());

            textPasswordTemp = passwordEditText.getText().toString();
        }
        // Only the field names are logged so the password never reaches the log
        Log.i(TAG, "constructAccountDataToJson: " + jsonObject.keySet());
        return jsonObject;
    }

    /**
     * Handles both the subscription status and the answer to a change. They are told apart by the
     * success flag: a status has no success flag and carries data.
     */
    private Observer<Subscriber> subscribeObserver = new Observer<Subscriber>() {
        @Override
        public void onChanged(Subscriber subscriber) {
            loadingProgressBar.setVisibility(View.GONE);
            if (subscriber != null) {
                if (subscriber.getSuccess() == null && subscriber.getData() != null) {
                    Log.i(TAG, "onChanged: Subscr " + subscriber.toString());
                    // setChecked runs before the listener is attached, so filling the box on the
                    // first load sends no change. CompoundButton notifies only when the checked
                    // state actually changes, so a later reload that confirms the current state
                    // sends none either.
                    subscribeCheckBox.setChecked(subscriber.getData().getAttributes().getOptIn());
                    if (subscriber.getData().getAttributes().getOptIn()) {
                        // The label names the action the box now offers: unsubscribe when opted
                        // in, subscribe otherwise.
                        subscribeCheckBox.setText(getResources().getString(R.string.text_unsubscribe));
                    } else {
                        subscribeCheckBox.setText(getResources().getString(R.string.text_subscribe));
                    }
                    subscribeCheckBox.setOnCheckedChangeListener(checkChangeSubscribeListener);

                } else if (subscriber.getSuccess() != null) {
                    if (subscriber.getSuccess()) {
                        PopDialog.make().with()
                                .init(getContext(), getActivity())
                                .body(subscriber.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View button) {
                                        // OK asks for the status again, so the box and its label
                                        // follow what the server holds.
                                        accountViewModel.getSubscribeRequest();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        PopDialog.make().with()
                                .init(getContext(), getActivity())
                                .title("Грешка!")
                                .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                                .body(subscriber.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View button) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    };

    /**
     * Every toggle shows the progress bar and sends the new state. subscribeObserver hides the bar
     * when the answer arrives.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeSubscribeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            loadingProgressBar.setVisibility(View.VISIBLE);
            if (isChecked) {
                accountViewModel.setSubscribe(true);
            } else {
                accountViewModel.setSubscribe(false);
            }

        }
    };

    /**
     * The positive button opens LoginActivity. The negative button replaces the content of
     * fragment_home_container with PromptForLoginFragment.
     */
    private void showSessionExpired() {
        PopDialog.make().with()
                .init(getContext(), getActivity())
                .title("Грешка!")
                .body("Сесията е изтекла! Моля влезте в профила си отново.")
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View button) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .when(new PopDialog.OnNegativeClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View button) {
                        PromptForLoginFragment promptFragment = PromptForLoginFragment.newInstance();
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_home_container, promptFragment)
                                .commit();
                    }
                })
                .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                .show();

    }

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
            // Passes email and both passwords together on any edit, so validation always sees the
            // whole set.
            accountViewModel.registerDataChanged(emailEditText.getText().toString(),
                    passwordEditText.getText().toString(),
                    passwordAgainEditText.getText().toString());
        }
    };

}
