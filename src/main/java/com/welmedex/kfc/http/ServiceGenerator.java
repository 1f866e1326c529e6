/*
 * Builds Retrofit service proxies for the shop API and for the push notification API. Both
 * Retrofit builders get clients built from one static OkHttpClient builder. Every request
 * therefore gets the 30-second connect and read timeouts, the base-URL rewrite through apiUrl,
 * debug-only logging and the BasicAuthInterceptor. Static fields initialize in text order, so the
 * logging interceptor and the credentials must stay declared above the client builder that reads
 * them.
 */
package com.welmedex.kfc.http;

import com.welmedex.kfc.BuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {


    private static final String TAG = ServiceGenerator.class.getSimpleName();

    private static final String dev_env = "http://dev.example/api/v2/";
    private static final String dev_env2 = "http://10.253.28.197/api/v2/";

    private static final String prod_env = "https://shop.example/api/v2/";

    public static final String BASE_URL = prod_env;
    public static final String KFC_URL = "http://dev.example";
    public static final String ONE_SIGNAL_NOTIFICATIONS_URL = "https://onesignal.com/api/v1/notifications/";

    // Basic auth credentials...
    static String basicUsername = "";
    /**
     * Both values are read once, when the class initializes and passes them to the
     * BasicAuthInterceptor below. Assigning these fields later does not reach the interceptor
     * already built.
     */
    static String basicPassword = "";

    /**
     * BODY level logs the headers and the full body of every request and response (passwords and
     * tokens included), so only a debug build logs; a release build logs nothing.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    private static OkHttpClient.Builder httpClientBasic = new OkHttpClient.Builder()
            .connectTimeout(30,TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(apiUrl(chain.request().url())).build()))
            .addInterceptor(httpLoggingInterceptor)
            .addNetworkInterceptor(new BasicAuthInterceptor(basicUsername, basicPassword));

    private static Retrofit.Builder basicBuilder = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClientBasic.build());

    private static Retrofit.Builder oneSignalBuilder = new Retrofit.Builder()
            .baseUrl(ONE_SIGNAL_NOTIFICATIONS_URL)
            .client(httpClientBasic.build());


    /**
     * With the system property api.url set (e.g. http://127.0.0.1:8089), returns url with that
     * scheme, host and port, path and query kept; otherwise url unchanged. Read on every request.
     */
    public static HttpUrl apiUrl(HttpUrl url) {
        // HttpUrl.parse returns null for text that is not an absolute http or https URL, so an
        // unset or malformed property keeps the request URL. With scheme http and port 8089 set, a
        // request on https port 443 goes out as http on port 8089 with the same path.
        HttpUrl api = HttpUrl.parse(System.getProperty("api.url", ""));
        return api == null ? url : url.newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build();
    }

    public static <T> T createService(Class<T> serviceClass) {
        Retrofit basic = basicBuilder.addConverterFactory(GsonConverterFactory.create()).build();
        return basic.create(serviceClass);
    }

    public static <T> T createBasicAuthService(Class<T> serviceClass) {
        // Builds from the same basicBuilder and client as createService, so both methods give
        // identically configured services.
        Retrofit basic = basicBuilder.addConverterFactory(GsonConverterFactory.create()).build();
        return basic.create(serviceClass);
    }

    public static <T> T createOnesignalService(Class<T> serviceClass) {
        Retrofit notifications = oneSignalBuilder.addConverterFactory(GsonConverterFactory.create()).build();
        return notifications.create(serviceClass);
    }

}
