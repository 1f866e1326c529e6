/*
 * Declares one form-encoded POST that sends an already URL-encoded payment string to the gateway's
 * payments endpoint and returns the reply as a string.
 */
package com.welmedex.kfc.http;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BoricaRestClient {

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST(BoricaService.BORICA_PAYMENTS_URL)
    Call<String> performPayment(@Body final String contentUrlEncoded);
}
