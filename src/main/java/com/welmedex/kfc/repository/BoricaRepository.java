/*
 * One repository instance owns one LiveData. Each performPayment call sends the form through a
 * newly created client and sets the result when the call answers. Observers receive the success
 * body and the error body in the same way, with nothing to tell them apart.
 */
package com.welmedex.kfc.repository;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.BoricaRestClient;
import com.welmedex.kfc.http.BoricaService;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Posts the card payment form to the gateway. Its answer (the page to show, or the error body)
 * is published as a string.
 */
public class BoricaRepository {
    private static final String TAG = BoricaRepository.class.getSimpleName();
    /**
     * Created once and never replaced, so observers registered before a payment still receive its
     * answer.
     */
    private MutableLiveData<String> boricaLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getBoricaLiveData() {
        return boricaLiveData;
    }

    public void performPayment(String form) {
        BoricaRestClient service = BoricaService.createBasicAuthService(BoricaRestClient.class);
        Call<String> call = service.performPayment(form);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // If body() is null, null is published.
                    boricaLiveData.setValue(response.body());
                } else if (response.errorBody() != null) {
                    try {
                        // string() consumes the error stream once. If the read fails, the
                        // exception is only printed and the LiveData keeps its previous value.
                        boricaLiveData.setValue(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network failures publish nothing.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }
}
