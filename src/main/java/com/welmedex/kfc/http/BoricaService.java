/*
 * Builds Retrofit services for the card payment gateway. All services share one static builder
 * whose OkHttp client uses 30-second timeouts, passes each request URL through
 * ServiceGenerator.apiUrl and adds basic authentication. A Scalars converter placed ahead of Gson
 * lets String bodies and replies pass through unchanged. createBasicAuthService also sets the base
 * URL to the payments URL without its trailing slash.
 */
package com.welmedex.kfc.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BoricaService {

    private static final String TAG = ServiceGenerator.class.getSimpleName();

    static String basicUsername = "";
    static String basicPassword = "";

    private static final String prodUrl = "https://3dsgate.borica.bg";
    private static final String testUrl = "https://3dsgate-dev.borica.bg";
    /**
     * Every gateway URL below is built from this constant.
     */
    public static final String BORICA_BASE_URL = prodUrl;
    public static final String BORICA_PAYMENTS_URL = BORICA_BASE_URL + "/cgi-bin/cgi_link";

    private static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * The credentials are read once, when the class loads, so reassigning basicUsername or
     * basicPassword afterwards does not reach the interceptor.
     */
    private static final OkHttpClient.Builder httpClientBasic = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(ServiceGenerator.apiUrl(chain.request().url())).build()))
            .addNetworkInterceptor(new BasicAuthInterceptor(basicUsername, basicPassword));

    private static final Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Retrofit tries converters in the order they were added, so String bodies and replies go
     * through Scalars before Gson sees them. The trailing slash is needed because
     * Retrofit.Builder.baseUrl rejects a base whose path does not end in one.
     */
    private static final Retrofit.Builder boricaBuilder = new Retrofit.Builder()
            .baseUrl(BORICA_PAYMENTS_URL + "/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClientBasic.build());

    public static <T> T createService(Class<T> serviceClass) {
        Retrofit retrofit = boricaBuilder.
                addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Creates the service with the payments URL as base URL, without a trailing slash.
     */
    public static <T> T createBasicAuthService(Class<T> serviceClass) {
        //Call is with full path
        Retrofit retrofit = boricaBuilder
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        try {
            // The builder cannot accept a base without the slash, so the private baseUrl field of
            // the built instance is overwritten by reflection. If the field is missing or
            // inaccessible, the error is rethrown as a RuntimeException.
            final Field baseUrlField = retrofit.getClass().getDeclaredField("baseUrl");
            baseUrlField.setAccessible(true);
            baseUrlField.set(retrofit, HttpUrl.parse(BORICA_PAYMENTS_URL));
            baseUrlField.setAccessible(false);
        } catch (final NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
            System.out.println("Exception while manipulating baseUrl=" + BORICA_PAYMENTS_URL + " to not end with a slash");
            throw new RuntimeException(e);
        }
        return retrofit.create(serviceClass);
    }
}
