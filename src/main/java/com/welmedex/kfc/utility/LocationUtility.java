/*
 * Obtains the device location through Google Play services and reports each fix to a single
 * listener. startToGetLocation builds the fused client, a high-accuracy request (7 s interval, 4 s
 * fastest, no distance filter) and a matching settings request, then connects a GoogleApiClient.
 * Its onConnected callback checks the location settings and starts updates when the check succeeds
 * or returns RESOLUTION_REQUIRED. Each fix is reverse-geocoded to a city name saved in
 * SharedPreferences. When the provider reports location unavailable, the saved name (or the
 * application's city name, or "sofia") is geocoded forward, and its coordinates go to the listener
 * instead.
 */
package com.welmedex.kfc.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welmedex.kfc.KFCApplication;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Implementing both GoogleApiClient interfaces lets this object pass itself to the client builder,
 * so connect() ends in onConnected or onConnectionFailed here.
 */
public class LocationUtility implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * A smallest displacement of 0 means updates are not filtered by distance moved; only the time
     * intervals below limit them.
     */
    private static int DISPLACEMENT = 0;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 7000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 4000;
    private static final String TAG = LocationUtility.class.getSimpleName();
    @SuppressLint("MissingPermission")
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    private LocationCallback mLocationCallback;
    private int batteryLevel;
    private Context mContext;
    private OnLocationResultCompleteListener mListener;
    private GoogleApiClient mGoogleApiClient;
    private SharedPreferences sharedPreferences;

    /**
     * Both delivery paths call the listener without a null check, so it must be set before
     * startToGetLocation produces a fix or a city fallback.
     */
    public void setOnLocationResultCompleteListener(OnLocationResultCompleteListener mListener) {
        this.mListener = mListener;
    }

    public LocationUtility(Context context) {
        this.mContext = context;
    }


    /**
     * Each call rebuilds every client, request and callback, and disconnects the GoogleApiClient
     * from the previous start before connecting a new one.
     */
    public void startToGetLocation() {
        initialiseLocationService();
    }

    /**
     * Removes the updates and disconnects the API client of the most recent start. If called
     * before startToGetLocation, the null client raises an exception that is caught and only
     * printed.
     */
    public void stopLocationService() {
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mGoogleApiClient.disconnect();
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The GoogleApiClient serves only as the trigger for starting updates; the updates themselves
     * go through the fused provider client.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Suspension and connection failure are only logged, with no retry, so no updates start until
     * startToGetLocation is called again.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionFailed: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed: " + connectionResult.isSuccess());
    }

    /**
     * Asks the settings client whether the current device settings satisfy the request.
     * RESOLUTION_REQUIRED also starts updates without showing any resolution dialog. With location
     * switched off, fixes then wait while onLocationAvailability reports false, which sends
     * control to the city fallback. SETTINGS_CHANGE_UNAVAILABLE and any other code start nothing.
     */
    protected void startLocationUpdates() {
        try {
            if (mGoogleApiClient != null) {
                mSettingsClient
                        .checkLocationSettings(mLocationSettingsRequest)
                        .addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                            @Override
                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                Log.e(TAG, "LocationSettingsStatusCodes onSuccess");
                                requestingLocationUpdates();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // The failure is read as an ApiException to get the settings
                                // status code that the switch below branches on.
                                int statusCode = ((ApiException) e).getStatusCode();
                                switch (statusCode) {
                                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                        Log.i(TAG, "LocationSettingsStatusCodes.RESOLUTION_REQUIRED");
                                        requestingLocationUpdates();
                                        break;

                                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                        Log.i(TAG, "LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                                        break;
                                }
                            }
                        });

            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callbacks are delivered on the Looper of the thread running this method, which here is the
     * thread of the settings Task listener. A missing runtime permission surfaces as a
     * SecurityException that is only printed.
     */
    @SuppressLint("MissingPermission")
    private void requestingLocationUpdates() {
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest,
                    mLocationCallback, Looper.myLooper());
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The location request must exist before the settings request that wraps it. The callback must
     * also be built before the client connects, because onConnected leads to
     * requestLocationUpdates with mLocationCallback.
     */
    private void initialiseLocationService() {
        try {
            // set the default values
            mFusedLocationClient = null;

            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
            mSettingsClient = LocationServices.getSettingsClient(mContext);
            mLocationRequest = null;

            mLocationRequest = new LocationRequest();
            // Updates aim for every 7000 ms, but are accepted as often as every 4000 ms when
            // another app's requests produce fixes sooner.
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            mLocationSettingsRequest = null;
            mLocationSettingsRequest = builder.build();

            setLocationUpdateCallback();
            buildGoogleApiClient();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the update callback; a result with a location has its city name saved first and is
     * then handed to the listener.
     */
    public void setLocationUpdateCallback() {
        try {
            mLocationCallback = null;
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                     if (locationResult != null) {
                         // saveLastLocationName runs a blocking Geocoder lookup on the callback's
                         // thread, so the listener receives the fix only after that lookup
                         // returns.
                         saveLastLocationName(locationResult.getLastLocation());
                        mListener.locationResultComplete(locationResult.getLastLocation());
                    }
                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    // When the provider says no location can be had, the coordinates of a city are
                    // reported instead of waiting. Each such report can fire the fallback again.
                    if (!locationAvailability.isLocationAvailable()) {
                        getCoordinatesFromCity();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnecting the earlier client keeps only the newest one tied to this object's callbacks.
     * connect() returns at once, and its outcome arrives later through onConnected or
     * onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        try {
            // disconnect the client of an earlier start, and make sure that mGoogleapiClient
            // point to nothing
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;

            // now construct the mgoogleapiclient as follow
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();


            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes to at most one address and returns its non-empty locality. It returns
     * "sofia" when the list is null or empty, when the locality is null or empty, or when
     * getFromLocation throws IOException. For example, an address whose getLocality() is null
     * keeps "sofia".
     */
    public String getLocationName(double latitude, double longitude) {
        String locationName = "sofia";
            Geocoder geoCoder = new Geocoder(mContext);
            List<Address> addressList = null;
            try {
                addressList = geoCoder.getFromLocation(
                        latitude, longitude, 1);

                if (addressList != null) {
                    for (Address address : addressList) {
                        if (address != null) {
                            String localityName = address.getLocality();
                            if(localityName != null && !localityName.equals("")) {
                                locationName = localityName;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        return locationName;
    }

    /**
     * Picks the name to geocode in this order: the saved last name (read with default "sofia"),
     * else the application's city name if non-null, else "sofia". Each non-null address in the at
     * most one result overwrites the latitude and longitude of the single "NoGPSProvider"
     * Location, which is then passed to the listener. An empty result or an IOException reports
     * nothing.
     */
    private void getCoordinatesFromCity(){
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addressList = null;
        Location location = new Location("NoGPSProvider");
        // Mode 0 is Context.MODE_PRIVATE. The file name matches the one in saveLastLocationName,
        // which is what lets the fallback find the saved city.
        sharedPreferences = mContext.getSharedPreferences("com.welmedex.kfc", 0);
        String locationName = "sofia";
        if(sharedPreferences.contains(KeyUtility.KEY_LAST_LOCATION_NAME)){
            locationName = sharedPreferences.getString(KeyUtility.KEY_LAST_LOCATION_NAME, "sofia");
        }else if(KFCApplication.getInstance().getLocationCityName() != null){
            locationName = KFCApplication.getInstance().getLocationCityName();
        }

        try {
            if(locationName != null){
                addressList = geocoder.getFromLocationName(locationName,1);
            }else{
                addressList = geocoder.getFromLocationName("Sofia", 1);
            }
            if(addressList != null) {
                for (Address addressFromList : addressList) {
                    if (addressFromList != null) {
                        location.setLatitude(addressFromList.getLatitude());
                        location.setLongitude(addressFromList.getLongitude());
                        mListener.locationResultComplete(location);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the city for the given fix; a null location stores nothing. A failed lookup stores
     * "sofia", so the next fallback geocodes that name. apply() writes asynchronously, so a read
     * right after may race the disk write but sees the in-memory value.
     */
    public void saveLastLocationName(Location location){
        if(location != null) {
            String locationName = getLocationName(location.getLatitude(), location.getLongitude());
            try {
                sharedPreferences = mContext.getSharedPreferences("com.welmedex.kfc", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(KeyUtility.KEY_LAST_LOCATION_NAME, locationName);
                editor.apply();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives real fixes and city-derived Locations alike. The latter have provider
     * "NoGPSProvider" and carry only latitude and longitude, so getProvider() tells the two apart.
     */
    public interface OnLocationResultCompleteListener {
        void locationResultComplete(Location location);
    }

}
