/*
 * Tracks connectivity at two levels through LiveData: whether Android reports a usable network,
 * and whether an HTTP request actually succeeds. An instance registers a ConnectivityManager
 * callback that flips the shared isNetworkAvailable flag and posts to its own connectionLiveData.
 * On each onAvailable, and from repositories when requests fail, the static checkConnection runs
 * an HTTP probe and posts the outcome to the static networkLiveData. registerNetworkCallback must
 * run before unregisterNetworkCallback, which uses the manager it stores.
 */
package com.welmedex.kfc.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.ServiceGenerator;

import java.net.HttpURLConnection;

import okhttp3.HttpUrl;

public class ConnectionHelper {

    private static final String TAG = ConnectionHelper.class.getSimpleName();
    /**
     * Static so that the static checkConnection can post to it; every instance's
     * getIsHaveConnectionStatus returns this one object.
     */
    private static MutableLiveData<Boolean> networkLiveData = new MutableLiveData<>();
    private static String checkURL = "https://www.google.com";
    /**
     * Shared by all instances: the network callback sets it, and checkConnection reads it to skip
     * the probe when no network is up.
     */
    private static boolean isNetworkAvailable;
    private Context mContext;
    private MutableLiveData<Boolean> connectionLiveData = new MutableLiveData<>();
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            isNetworkAvailable = true;
            setStatus(true);
            checkConnection();
        }

        @Override
        public void onLost(Network network) {
            isNetworkAvailable = false;
            setStatus(false);
        }
    };

    public ConnectionHelper(Context mContext) {
        this.mContext = mContext;
    }

    public LiveData<Boolean> getNetworkStatus() {
        return connectionLiveData;
    }

    public LiveData<Boolean> getIsHaveConnectionStatus() {
        return networkLiveData;
    }

    public void registerNetworkCallback() {

        try {

            connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Set before registering: the callback's first onAvailable may come at once, on
            // another thread.
            isNetworkAvailable = false;
            setStatus(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            } else {

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                connectivityManager.registerNetworkCallback(
                        builder.build(), networkCallback);
            }

        } catch (Exception e) {

            isNetworkAvailable = false;
            setStatus(false);

        }
    }

    public void unregisterNetworkCallback() {

        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    private void setStatus(boolean isConnected) {

        // postValue is used because ConnectivityManager callbacks arrive off the main thread.
        connectionLiveData.postValue(isConnected);
    }

    public static void setNetworkStatus(boolean hasInternet) {

        networkLiveData.postValue(hasInternet);
    }

    public static void checkConnection() {

        // With no network reported, nothing is posted, so networkLiveData keeps its last value.
        if (isNetworkAvailable) {

            try {
                HttpURLConnection urlc = (HttpURLConnection) (ServiceGenerator.apiUrl(HttpUrl.get(checkURL)).url().openConnection());
                // Waits at most 3000 ms to connect; a timeout throws and lands in the catch, which
                // posts false.
                urlc.setConnectTimeout(3000);
                urlc.connect();
                // Only status 200 counts as connected; a redirect or error status posts false.
                if (urlc.getResponseCode() == 200) {

                    setNetworkStatus(true);
                } else {

                    setNetworkStatus(false);
                }
                urlc.disconnect();

            } catch (Exception e) {

                // Any exception, such as a connect timeout or an unreachable host, is reported as
                // no connection.
                setNetworkStatus(false);
            }

        }

    }

}
