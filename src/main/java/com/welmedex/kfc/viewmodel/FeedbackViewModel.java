/*
 * Checks a five-field feedback form into a LiveData of FeedbackFormState and passes the request to
 * a FeedbackRepository, whose LiveData carries the response. Unlike the other view models here,
 * sending needs no auth token. Checks run in the order name, surname, email, phone, message, and
 * only the first failure is reported.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.util.PatternsCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Feedback;
import com.welmedex.kfc.model.FeedbackFormState;
import com.welmedex.kfc.repository.FeedbackRepository;

import java.util.regex.Pattern;

public class FeedbackViewModel extends AndroidViewModel {

    private static final String TAG = FeedbackViewModel.class.getSimpleName();
    /**
     * Needs a leading run of digits, then a digit, then one or more digits, hyphens, spaces or
     * dots, and a final digit. The shortest match is therefore four digits, such as "1234", and
     * "088 123 4567" also matches.
     */
    public static final Pattern PHONEKFC = Pattern.compile("[0-9]+([0-9][0-9\\- \\.]+[0-9])");
    private MutableLiveData<FeedbackFormState> feedbackFormState = new MutableLiveData<>();
    private FeedbackRepository feedbackRepository;

    public FeedbackViewModel(@NonNull Application application) {
        super(application);

        feedbackRepository = new FeedbackRepository(application);
    }

    public LiveData<FeedbackFormState> getFeedbackFormState() {
        return feedbackFormState;
    }

    public LiveData<Feedback> onFeedbackResponce() {
        return feedbackRepository.getFeedbackResponce();
    }

    public void sendFeedback(JsonObject feedbackRequest) {
        feedbackRepository.sendFeedback(feedbackRequest);
    }

    /**
     * The first four fields share one error string, while the message has its own.
     */
    public void feedbackDataChanged(String name, String surname, String email, String phone, String message) {
        if (!isNameValid(name)) {
            feedbackFormState.setValue(new FeedbackFormState(R.string.feedback_form_error, null, null, null, null));
        } else if (!isNameValid(surname)) {
            feedbackFormState.setValue(new FeedbackFormState(null, R.string.feedback_form_error, null, null, null));
        } else if (!isEmailValid(email)) {
            feedbackFormState.setValue(new FeedbackFormState(null, null, R.string.feedback_form_error, null, null));
        } else if (!isPhoneValid(phone)) {
            feedbackFormState.setValue(new FeedbackFormState(null, null, null, R.string.feedback_form_error, null));
        } else if (!isMessageValid(message)) {
            feedbackFormState.setValue(new FeedbackFormState(null, null, null, null, R.string.feedback_form_message_error));
        } else {
            feedbackFormState.setValue(new FeedbackFormState(true));
        }
    }

    //Check if there is a valid name
    private boolean isNameValid(String name) {
        if (name == null) {
            return false;
        } else {
            return !name.trim().isEmpty();
        }
    }

    //Check if there is a valid email
    private boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        // Addresses with "@" must match the email pattern. Anything without "@" fails, because the
        // else branch always gives false.
        if (email.contains("@")) {
            return PatternsCompat.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return email.contains("@") ? !email.trim().isEmpty() : false;
        }
    }

    //Check if there is a valid phone number
    private boolean isPhoneValid(String phone) {
        // Also needs 9 characters after trimming; for example, "088 123 45" is 10 characters and
        // passes both checks.
        return PHONEKFC.matcher(phone).matches() && phone.trim().length() >= 9;
    }

    private boolean isMessageValid(String message) {
        // The trimmed length must be between 4 and 300 inclusive; for example, "ok!" with 3 fails
        // and "okay" with 4 passes.
        return message != null && message.trim().length() > 3 && message.trim().length() < 301;
    }
}
