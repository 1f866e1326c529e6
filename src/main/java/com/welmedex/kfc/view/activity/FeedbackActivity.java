/*
 * Collects a contact message (first name, last name, email, phone, message) and sends it through
 * FeedbackViewModel. Each edit in any of the five fields passes all current values to
 * feedbackDataChanged. The view model's form-state LiveData then enables the send button and sets
 * field errors. Pressing send shows a progress bar and passes a JSON payload built by
 * constructFeedbackDetails. The response LiveData hides the progress bar and shows a dialog: on
 * success, confirming it closes the screen; on failure, a fixed error message is shown. onCreate
 * calls initializeView first because the observers and listeners it registers use the view fields.
 */
package com.welmedex.kfc.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.Feedback;
import com.welmedex.kfc.model.FeedbackFormState;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.FeedbackViewModel;

public class FeedbackActivity extends BaseActivity {


    private static final String TAG = FeedbackActivity.class.getSimpleName();
    private FeedbackViewModel feedbackViewModel;
    /**
     * Kept for the life of the activity and filled again on each send; addProperty replaces
     * earlier values for the same keys, so a second send overwrites the first send's values.
     */
    private JsonObject feedbackObj = new JsonObject();
    /**
     * Outer payload that holds feedbackObj under "contact", giving the shape
     * {"contact":{"first_name":…,"last_name":…,"email":…,"phone":…,"message":…}}.
     */
    private JsonObject jsonObj = new JsonObject();


    private ProgressBar feedbackProgressBar;
    private AppCompatButton feedbackSendButton;
    private TextInputEditText feedbackNameText;
    private TextInputEditText feedbackFamilyText;
    private TextInputEditText feedbackEmailText;
    private TextInputEditText feedbackPhoneText;
    private TextInputEditText feedbackMessageText;
    private TextView toolbarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackViewModel = ViewModelProviders.of(this).get(FeedbackViewModel.class);
        Toolbar toolbar = findViewById(R.id.feedback_page_toolbar);
        toolbarText = findViewById(R.id.feedback_page_toolbar_title);
        toolbarText.setText(R.string.title_activity_feedback);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initializeView();
        // Observing with this activity as lifecycle owner delivers form-state updates only while
        // it is active and stops them once it is destroyed.
        feedbackViewModel.getFeedbackFormState().observe(this, feedbackFormStateObserver);
        addFeedbackListeners();
        feedbackViewModel.onFeedbackResponce().observe(this, feedbackResponceObserver);
        feedbackSendButton.setOnClickListener(feedbackSendButtonListener);
    }
    private void initializeView() {
        feedbackNameText = findViewById(R.id.feedback_name_text);
        feedbackFamilyText = findViewById(R.id.feedback_family_text);
        feedbackEmailText = findViewById(R.id.feedback_email_text);
        feedbackPhoneText = findViewById(R.id.feedback_phone_text);
        feedbackMessageText = findViewById(R.id.feedback_message_text);
        feedbackSendButton = findViewById(R.id.feedback_send_button);
        feedbackProgressBar = findViewById(R.id.feedback_loading);
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem item = menu.findItem(R.id.action_delete_cart);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_call) {
            callKfcSupport();
            return true;
        }

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Handles each send result; this is the only place that hides the progress bar shown by the
     * send button.
     */
    private Observer<Feedback> feedbackResponceObserver = new Observer<Feedback>() {
        @Override
        public void onChanged(Feedback feedback) {
            feedbackProgressBar.setVisibility(View.GONE);
            // A null response, or one without a success flag, only hides the progress bar and
            // shows no dialog.
            if (feedback == null ||feedback.getSuccess() == null){
                return;
            }
            // The success flag is unboxed only after the null check above, so this comparison
            // cannot fail on a missing value.
            if (feedback.getSuccess()){
                // On success the dialog shows the message returned by the response. Its positive
                // button closes the activity and then cancels the dialog.
                PopDialog.make().with()
                        .init(FeedbackActivity.this,FeedbackActivity.this)
                        .body(feedback.getMessage())
                        .when(new PopDialog.OnPositiveClicked() {
                            @Override
                            public void onClicked(DialogInterface dialog, View view) {
                                finish();
                                dialog.cancel();

                            }
                        }).show();
            }else {

                // On failure the server message is ignored and a fixed error title and body appear
                // on a red title background. Dismissing the dialog keeps the form and its content
                // so the user can send again.
                PopDialog.make().with()
                        .init(FeedbackActivity.this,FeedbackActivity.this)
                        .title("Грешка!")
                        .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                        .body("Грешка при изпращане. Моля, опитайте по-късно.")
                        .when(new PopDialog.OnPositiveClicked() {
                            @Override
                            public void onClicked(DialogInterface dialog, View view) {
                                dialog.dismiss();

                            }})
                        .show();
            }
        }
    };
    private Observer<FeedbackFormState> feedbackFormStateObserver = new Observer<FeedbackFormState>() {
        @Override
        public void onChanged(FeedbackFormState feedbackFormState) {
            if (feedbackFormState == null) {
                return;
            }
            // The send button follows isDataValid on every update, so it becomes enabled or
            // disabled as the user types.
            feedbackSendButton.setEnabled(feedbackFormState.isDataValid());
            // Each error is applied only when its resource id is non-null; a null id leaves that
            // field's current error as it is.
            if (feedbackFormState.getNameError() != null){
                feedbackNameText.setError(getString(feedbackFormState.getNameError()));
            }

            if (feedbackFormState.getFamilyError() != null){
                feedbackFamilyText.setError(getString(feedbackFormState.getFamilyError()));
            }
            if (feedbackFormState.getEmailError() != null){
                feedbackEmailText.setError(getString(feedbackFormState.getEmailError()));
            }
            if (feedbackFormState.getPhoneError() != null){
                feedbackPhoneText.setError(getString(feedbackFormState.getPhoneError()));
            }
            if (feedbackFormState.getMessageError() != null){
                feedbackMessageText.setError(getString(feedbackFormState.getMessageError()));
            }

        }
    };
    /**
     * One watcher is shared by all five fields, so editing any field revalidates the whole form.
     */
    private void addFeedbackListeners() {
        feedbackNameText.addTextChangedListener(afterTextChangedListener);
        feedbackFamilyText.addTextChangedListener(afterTextChangedListener);
        feedbackEmailText.addTextChangedListener(afterTextChangedListener);
        feedbackPhoneText.addTextChangedListener(afterTextChangedListener);
        feedbackMessageText.addTextChangedListener(afterTextChangedListener);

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
            // All five values are read again on every edit, not just the edited field. For
            // example, typing one character in email passes the current name, family name, email,
            // phone and message to feedbackDataChanged.
            feedbackViewModel.feedbackDataChanged(feedbackNameText.getText().toString(),
                    feedbackFamilyText.getText().toString(),
                    feedbackEmailText.getText().toString(),
                    feedbackPhoneText.getText().toString(),
                    feedbackMessageText.getText().toString());
        }
    };
    private View.OnClickListener feedbackSendButtonListener = view -> {
        // The progress bar is shown before the request starts and stays visible until
        // feedbackResponceObserver receives a result.
        feedbackProgressBar.setVisibility(View.VISIBLE);
            feedbackViewModel.sendFeedback(constructFeedbackDetails());
    };

    /**
     * Reads each field's current text into feedbackObj, then places it under "contact" in jsonObj
     * and returns jsonObj.
     */
    private JsonObject constructFeedbackDetails() {

        feedbackObj.addProperty("first_name", feedbackNameText.getText().toString());
        feedbackObj.addProperty("last_name", feedbackFamilyText.getText().toString());
        feedbackObj.addProperty("email", feedbackEmailText.getText().toString());
        feedbackObj.addProperty("phone", feedbackPhoneText.getText().toString());
        feedbackObj.addProperty("message", feedbackMessageText.getText().toString());
        // add replaces the earlier "contact" entry, so jsonObj always holds exactly one contact
        // object.
        jsonObj.add("contact", feedbackObj);

        return jsonObj;

    }

}
