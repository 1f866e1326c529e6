/*
 * Sends a push notification request through the OneSignal-configured client and only logs the
 * outcome. There is no LiveData, so callers get no result back.
 */
package com.welmedex.kfc.repository;

import com.google.gson.JsonObject;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.OneSignalResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OneSignalRepository {
    public void sendPushNotification(JsonObject body) {
        KFCRestClient service = ServiceGenerator.createOnesignalService(KFCRestClient.class);
        Call<OneSignalResponse> call = service.sendPushNotification(body);
        call.enqueue(new Callback<OneSignalResponse>() {
            @Override
            public void onResponse(Call<OneSignalResponse> call, Response<OneSignalResponse> response) {
                // Success and error are checked independently. The body is printed on success, and
                // the error body is printed whenever one is present.
                if (response.isSuccessful()) {
                    System.out.println(response.body());
                }
                if (response.errorBody() != null) {
                    try {
                        // string() reads the whole error stream and can throw IOException, which
                        // the catch handles.
                        System.out.println("ERROR 51: " + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<OneSignalResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
