/*
 * Fetches system messages, optionally scoped to a city, and publishes successful results into the
 * LiveData returned by getMessageResult.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Messages;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageRepository extends BaseRepository {
    private static final String TAG = MessageRepository.class.getSimpleName();
    /**
     * Replaced on every successful call, so a later call for another city overwrites the earlier
     * result.
     */
    private MutableLiveData<Messages> messageResult = new MutableLiveData<>();
    private Application application;

    public MessageRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Messages> getMessageResult() {
        return messageResult;
    }

    /**
     * The city is passed through BaseRepository.translateCityToEn before it is sent, and a null
     * city selects the overload without a city. Only successful responses publish. Error statuses
     * are dropped, and network failures only run the connection check.
     */
    public void getMessages(String city) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Messages> call;
        if (city != null) {
            call = service.getSystemMessages(translateCityToEn(city));
        } else
            call = service.getSystemMessages();
        call.enqueue(new Callback<Messages>() {
            @Override
            public void onResponse(Call<Messages> call, Response<Messages> response) {
                if (response.isSuccessful()) {
                    Messages messages = response.body();
                    messageResult.setValue(messages);
                }
            }

            @Override
            public void onFailure(Call<Messages> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }
}
