/*
 * Submits a feedback JSON body and publishes the server's reply, or an error-derived Feedback,
 * into the LiveData returned by getFeedbackResponce. Unlike the token-based repositories, the
 * request carries no auth token. A 401 is handled like any other error status.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Feedback;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackRepository extends BaseRepository {
    private static final String TAG = FeedbackRepository.class.getSimpleName();
    private MutableLiveData<Feedback> feedbackMutableLiveData = new MutableLiveData<>();
    private Application application;

    public FeedbackRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Feedback> getFeedbackResponce() {
        return feedbackMutableLiveData;
    }

    /**
     * Returns nothing; the result arrives later on the shared LiveData. A network failure
     * publishes nothing and only runs the connection check.
     */
    public void sendFeedback(JsonObject body) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Feedback> call = service.sendFeedback(body);
        call.enqueue(new Callback<Feedback>() {
            @Override
            public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                if (response.isSuccessful()) {
                    Feedback feedback = response.body();
                    feedbackMutableLiveData.setValue(feedback);
                } else {
                    Gson gson = new Gson();
                    // BaseRepository.errorBody converts the error JSON into a Feedback. Without an
                    // error body, the localized server error string itself is handed to Gson as
                    // the JSON text.
                    if (response.errorBody() != null) {
                        Feedback feedback = errorBody(response, Feedback.class);
                        feedbackMutableLiveData.setValue(feedback);
                    } else {
                        String errorMessage = application.getString(R.string.server_error_string);
                        Feedback feedback = gson.fromJson(errorMessage, Feedback.class);
                        feedbackMutableLiveData.setValue(feedback);
                    }
                }
            }

            @Override
            public void onFailure(Call<Feedback> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }
}
