/*
 * Shared base for the app's screens. onCreate wires network-status and server-message observers
 * that raise dialogs, and the other methods are helpers for navigation, permissions, in-app
 * updates, logout, social links, location and price text. onCreate must run before checkForUpdate,
 * checkForPermissions, getMessages or requestForLocation, because it creates the update task,
 * PermissionsChecker and MessagesViewModel those methods use. The ConnectionHelper registered in
 * onCreate is unregistered in onDestroy. requestForLocation and getMessages both end in a messages
 * load whose result reaches the observer from onCreate, and login state is shared through
 * KFCApplication and the "com.welmedex.kfc" preferences file.
 */
package com.welmedex.kfc.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Messages;
import com.welmedex.kfc.utility.ConnectionHelper;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.LocationUtility;
import com.welmedex.kfc.utility.PermissionsChecker;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.view.activity.ChangeAddressActivity;
import com.welmedex.kfc.view.activity.ClubCardInfoActivity;
import com.welmedex.kfc.view.activity.FeedbackActivity;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.view.activity.LoginActivity;
import com.welmedex.kfc.view.activity.PermissionsActivity;
import com.welmedex.kfc.view.activity.StaticPageActivity;
import com.welmedex.kfc.view.activity.TalonsActivity;
import com.welmedex.kfc.viewmodel.MessagesViewModel;

import java.util.Locale;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;

    private MessagesViewModel messagesViewModel;

    /**
     * Coarse and fine location are always passed together, both to PermissionsChecker and to
     * PermissionsActivity.
     */
    private static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private PermissionsChecker permissionsChecker;
    private ConnectionHelper connection;
    private LocationUtility locationUtility = null;

    private Context applicationContext;

    /**
     * Request code that ties the immediate-update flow to the branch in onActivityResult.
     */
    private static int KFC_UPDATE_REQUEST_CODE = 6969;
    private static int DAYS_FOR_FLEXIBLE_UPDATE = 7;
    private static int DAYS_FOR_IMMEDIATE_UPDATE = 10;

    /**
     * Compared with updatePriority(), which the Play library reports from 0 to 5. A threshold of 0
     * therefore lets every available update through to the IMMEDIATE check.
     */
    private static int HIGH_PRIORITY_UPDATE = 0;

    private AppUpdateManager appUpdateManager;
    /**
     * Requested once in onCreate. checkForUpdate attaches its listener to this same task, so
     * repeated checks reuse one result instead of querying the store again.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so the fixed font scale is in place before any layout
        // is inflated after this method returns.
        adjustFontScale(getResources().getConfiguration());
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        permissionsChecker = new PermissionsChecker(this);
        connection = new ConnectionHelper(this);
        // Paired with unregisterNetworkCallback in onDestroy. Both status LiveData observed below
        // come from this helper.
        connection.registerNetworkCallback();
        // Scoped to this activity, so the same MessagesViewModel survives configuration changes
        // and its result is observed once here.
        messagesViewModel = new ViewModelProvider(this).get(MessagesViewModel.class);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Only a false status shows the dialog. Its settings button opens the system settings
        // screen, and either button dismisses it. A true status does nothing, so an open dialog
        // stays until the user closes it.
        connection.getNetworkStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                if (!status) {
                    PopDialog.make().with().init(BaseActivity.this, BaseActivity.this).title(R.string.no_internet_connection_title)
                            .setTitleBackground(R.layout.red_alertdialog_title_bckg).body(R.string.no_network_connection)
                    .when(R.string.network_button_settings, new PopDialog.OnPositiveClicked() {
                        @Override
                        public void onClicked(DialogInterface dialog, View view) {
                            Intent myIntent= new Intent(Settings.ACTION_SETTINGS);
                            startActivity(myIntent);
                            dialog.dismiss();
                        }
                    })
                    .when(R.string.network_button_dismiss, new PopDialog.OnNegativeClicked() {
                        @Override
                        public void onClicked(DialogInterface dialog, View view) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });

        // Same dialog as above, driven by the helper's second status LiveData with a different
        // body text. If both report false, two dialogs can appear.
        connection.getIsHaveConnectionStatus().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                if (!status) {
                    PopDialog.make().with().init(BaseActivity.this, BaseActivity.this).title(R.string.no_internet_connection_title)
                            .setTitleBackground(R.layout.red_alertdialog_title_bckg).body(R.string.no_network_connection_responce)
                            .when(R.string.network_button_settings, new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialog, View view) {
                                    Intent myIntent= new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(myIntent);
                                    dialog.dismiss();
                                }
                            })
                            .when(R.string.network_button_dismiss, new PopDialog.OnNegativeClicked() {
                                @Override
                                public void onClicked(DialogInterface dialog, View view) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        });

        // A null result, a failed result or an empty list shows nothing. Otherwise each message
        // gets its own non-cancelable dialog, so three messages stack three dialogs that must each
        // be closed with the positive button.
        messagesViewModel.getMessagesResult().observe(this, new Observer<Messages>() {
            @Override
            public void onChanged(Messages messages) {
                if(messages != null) {
                    if(messages.getSuccess() && messages.getMessages().size() > 0){
                        for(String message : messages.getMessages()){
                            PopDialog.make().with().init(BaseActivity.this, BaseActivity.this).body(message)
                                    .when(new PopDialog.OnPositiveClicked() {
                                        @Override
                                        public void onClicked(DialogInterface dialog, View view) {
                                            dialog.dismiss();
                                        }
                                    }).cancelable(false).show();
                        }

                    }
                }
            }
        });

    }

    /**
     * Acts only when an update is available, meets the priority threshold and allows the IMMEDIATE
     * type. Otherwise it only logs the four fields it read.
     */
    public void checkForUpdate(){

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            Log.i(TAG, "checkForUpdate: " + appUpdateInfo.updateAvailability() +
            "  " + appUpdateInfo.updatePriority()+
            "  " + appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)+
            "  " + appUpdateInfo.availableVersionCode());
            if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if(appUpdateInfo.updatePriority() >= HIGH_PRIORITY_UPDATE){
                    if (appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                        try {
                            // The outcome returns to onActivityResult under
                            // KFC_UPDATE_REQUEST_CODE. A SendIntentException is only printed, and
                            // the screen stays usable.
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,IMMEDIATE,this,KFC_UPDATE_REQUEST_CODE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void requestForFlexibleUpdate(AppUpdateInfo appUpdateInfo){
    }

    public void popupSnackbarForCompleteUpdate() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for the update flow, such as the user backing out, calls
        // checkForUpdate again. The immediate update is then offered again from the same cached
        // info.
        if(requestCode == KFC_UPDATE_REQUEST_CODE && resultCode != RESULT_OK){
            checkForUpdate();
        }

    }

    /**
     * Creates the instance on demand if this is called before onCreate has set it.
     */
    public FirebaseAnalytics getFirebaseAnalyticsInstance(){
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return mFirebaseAnalytics;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guarded because connection is only assigned in onCreate.
        if(connection != null)
            connection.unregisterNetworkCallback();
        super.onDestroy();
    }

    public void checkForPermissions(boolean loginScreen){
        // Runtime location permissions exist only from API 23; on older versions the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both branches start PermissionsActivity with request code 0 and the same
            // permissions. They differ only in the boolean flag, which is true for the login
            // screen.
            if(loginScreen) {
                if(permissionsChecker.lacksPermissions(PERMISSIONS))
                    startNecessaryPermissionsActivity();
            }
            else {
                if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
                    startPermissionsActivity();
                }
            }
        }
    }

    /**
     * Returns lacksPermissions unchanged, so true means the checker reports a missing permission,
     * not a granted one.
     */
    public boolean checkPermissions(){
        return permissionsChecker.lacksPermissions(PERMISSIONS);
    }

    /**
     * Same inversion for a single permission: true comes straight from lacksPermission.
     */
    public boolean checkPermission(String permission) {
       return permissionsChecker.lacksPermission(permission);
    }

    private void startNecessaryPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this,0, true, PERMISSIONS);
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this,0, false, PERMISSIONS);
    }

    public void adjustFontScale( Configuration configuration) {

        // Pinning fontScale to 1 and making scaledDensity equal density makes sp sizes behave like
        // dp, ignoring the system font-size setting. For example, with density 3.0 a 14sp label
        // always draws at 42px.
        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Refreshes the metrics from the default display before scaledDensity is recomputed from
        // them.
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    public String getAppVersionString() {
        StringBuilder strBuf = new StringBuilder();

        try {
            // If the package lookup fails, the builder stays empty and callers receive an empty
            // string rather than null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            strBuf.append(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return strBuf.toString();
    }

    public void callKfcSupport(){

        // ACTION_DIAL only opens the dialer with the number filled in. The user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:0700000000"));
        startActivity(intent);

    }

    public void navigateToLoginScreen(boolean redirectToHomeScreen){

        Intent loginIntent = new Intent(this, LoginActivity.class);
        // The flag is passed for LoginActivity to read. The result returns under
        // KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE.
        loginIntent.putExtra("redirect_to_home_screen", redirectToHomeScreen);
        // With CLEAR_TOP plus SINGLE_TOP, a LoginActivity already in the task has the activities
        // above it closed and receives this intent through onNewIntent instead of a new instance
        // starting. The later navigation methods use the same pair.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(loginIntent, KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE);

    }

    public void navigateToStaticPage(int pageId){

        Intent staticPageIntent = new Intent(this, StaticPageActivity.class);
        // The page id travels as the static_page_id extra.
        staticPageIntent.putExtra("static_page_id", pageId);
        staticPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(staticPageIntent);

    }

    public void navigateToTallonsPage(){

        Intent talonsIntent = new Intent(this, TalonsActivity.class);
        talonsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started for a result under request code 5555, which onActivityResult in this class does
        // not act on.
        startActivityForResult(talonsIntent, 5555);

    }

    public void navigateToFeedbackScreen(){

        Intent feedbackActivityIntent = new Intent(this, FeedbackActivity.class);
        feedbackActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(feedbackActivityIntent);
    }

    public void navigateToChangeAddressScreen(){

        Intent changeAddressIntent = new Intent(this, ChangeAddressActivity.class);
        changeAddressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extra read by ChangeAddressActivity under the key selected_order_address_change.
        changeAddressIntent.putExtra("selected_order_address_change", true);
        startActivity(changeAddressIntent);
    }

    public void navigateToPromo(){

        // Unlike the other navigation methods, no intent flags are set here. LAUNCH_SCREEN is set
        // to promo for HomeActivity to read.
        Intent promoIntent = new Intent(this, HomeActivity.class);
        promoIntent.putExtra("LAUNCH_SCREEN","promo");
        startActivity(promoIntent);
    }

    public void navigateToClubCardActivityScreen(){

        Intent intent = new Intent(this, ClubCardInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    public void logoutFromApp(){
        // Resets the in-memory login result and current customer first, then removes the persisted
        // tokens.
        KFCApplication.getInstance().getLoginResult().setSuccess(false);
        KFCApplication.getInstance().getLoginResult().setAuthToken("");
        KFCApplication.getInstance().getLoginResult().setRefreshToken("");
        KFCApplication.getInstance().setCurrentCustomer(null);
        clearUserCredentials();

        // Facebook logout runs only when both an access token and a profile are present. A session
        // holding only one of them is left as it is.
        if(AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    private void clearUserCredentials() {
        // Only the two token keys are removed. Other values in this file, such as fcm_token and
        // the startup permission flag, remain. apply writes to disk asynchronously.
        SharedPreferences preferences = getSharedPreferences("com.welmedex.kfc", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("prefs_kfc_auth_token");
        editor.remove("prefs_kfc_refresh_token");
        editor.apply();
    }


    public boolean isHaveNetwork() {

        boolean have_WIFI = false;
        boolean have_MobileData = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network[] networkInfoAll = connectivityManager.getAllNetworks();

        // Counts only Wi-Fi networks in the CONNECTED state and stops at the first one found.
        // have_MobileData is never set in this method, so the result is the Wi-Fi answer alone.
        for (int i = 0; i < networkInfoAll.length; i++) {

            NetworkInfo info = connectivityManager.getNetworkInfo(networkInfoAll[i]);

            if (info.getType() == ConnectivityManager.TYPE_WIFI && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                have_WIFI = true;
                break;
            }
        }
        return have_WIFI || have_MobileData;
    }

    public boolean isNetworkConnected(){
        boolean have_WIFI = false;
        boolean have_MobileData = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        Network[] allNetworks = connectivityManager.getAllNetworks();

        // A network counts if it has a cellular or Wi-Fi transport, whether or not it is
        // connected. With no networks the loop is skipped and the result is false.
        for(int i =0; i< allNetworks.length; i++){

            NetworkCapabilities netWorkCapabilities = connectivityManager.getNetworkCapabilities(allNetworks[i]);

            if(netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                have_MobileData = true;
            else if(netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                have_WIFI = true;
        }
        return have_MobileData || have_WIFI;
    }

    // Encode a string
    public String encodeString(String text) {
        // Base64.DEFAULT inserts line breaks and a trailing newline, and getBytes uses the
        // platform default charset. decodeString reverses both, using the same flag and charset.
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    // Decode a string
    public String decodeString(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        return new String(data);
    }

    /**
     * Each follow method first targets the official app through setPackage. If that app is not
     * installed, startActivity throws ActivityNotFoundException and the page opens in a browser
     * instead.
     */
    public void startFollowFacebook(){
        Intent fbIntent = null;
        try {
            fbIntent = new Intent(Intent.ACTION_VIEW);
            fbIntent.setData(Uri.parse("fb://page/000000000000000"));
            fbIntent.setPackage("com.facebook.katana");
            startActivity(fbIntent);
        } catch (ActivityNotFoundException ex) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/example.page"));
            startActivity(openBrowser);
        }
    }

    public void startFollowInstagram(){
        Intent instagramIntent = null;
        try {
            instagramIntent = new Intent(Intent.ACTION_VIEW);
            // The app and browser links point at the same profile, so the user lands on one page
            // either way.
            instagramIntent.setData(Uri.parse("http://instagram.com/_u/examplepage/?hl=bg"));
            instagramIntent.setPackage("com.instagram.android");
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException ex) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/examplepage/?hl=bg"));
            startActivity(openBrowser);

        }
    }

    public void startFollowYouTube(){
        Intent youTubeIntent = null;
        try {
            youTubeIntent = new Intent(Intent.ACTION_VIEW);
            youTubeIntent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/videos"));
            youTubeIntent.setPackage("com.google.android.youtube");
            startActivity(youTubeIntent);
        } catch (ActivityNotFoundException ex) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/videos"));
            startActivity(openBrowser);

        }
    }

    public void startFollowSnapChat(){
        Intent snapChatIntent = null;
        try {
            // Snapchat is opened with an empty ACTION_SEND accepting any type. That only launches
            // the app's share target; the profile link is used only by the browser fallback.
            snapChatIntent = new Intent(Intent.ACTION_SEND);
            snapChatIntent.setType("*/*");
            snapChatIntent.setPackage("com.snapchat.android");
            startActivity(snapChatIntent);
        } catch (ActivityNotFoundException ex) {
            Intent openBrowser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.snapchat.com/add/examplepage"));
            startActivity(openBrowser);
        }
    }

    public boolean isPermissionStartupNecessary(){
        // Defaults to true when the key has never been written. An exception while reading returns
        // false.
        boolean necessary = true;
        try {
            SharedPreferences preferences = getSharedPreferences("com.welmedex.kfc", MODE_PRIVATE);
            if(preferences != null && preferences.contains("is_check_permission_for_startup")) {
                necessary = preferences.getBoolean("is_check_permission_for_startup", true);
            }
        } catch (Exception e){
            e.printStackTrace();
            necessary = false;
        }
        return necessary;
    }

    public void setFCMUserToken(){

        // Fetches the token asynchronously. On failure it logs and leaves any previously saved
        // fcm_token in place; on success it overwrites it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        SharedPreferences preferences = getSharedPreferences("com.welmedex.kfc", MODE_PRIVATE);
                        preferences.edit().putString("fcm_token", token).apply();

                    }
                });

    }

    public void getMessages(){

        // Only starts the load. The messages arrive through the observer registered in onCreate.
        messagesViewModel.getMessages();

    }

    public void requestForLocation(Location location){
        // A null location starts a fresh lookup, creating LocationUtility once and reusing it on
        // later calls. A non-null location is stored directly, with its provider name used as the
        // city name.
        if(location == null) {
            if(locationUtility == null)
                locationUtility = new LocationUtility(this);

            locationUtility.startToGetLocation();
            // When a fix arrives, the location and its looked-up city name go to KFCApplication,
            // updates stop, and then messages are requested. On this path messages load only after
            // a location is known.
            locationUtility.setOnLocationResultCompleteListener(new LocationUtility.OnLocationResultCompleteListener() {
                @Override
                public void locationResultComplete(Location location) {
                    KFCApplication.getInstance().setMyCurrentLocation(location);
                    KFCApplication.getInstance().setLocationCityName(locationUtility.getLocationName(location.getLatitude(), location.getLongitude()));
                    locationUtility.stopLocationService();

                    messagesViewModel.getMessages();
                }
            });
        } else {
            KFCApplication.getInstance().setMyCurrentLocation(location);
            KFCApplication.getInstance().setLocationCityName(location.getProvider());
            messagesViewModel.getMessages();

        }

    }

    public String constructPriceToCorrectString(String priceInput) {
        // Double.valueOf throws NumberFormatException for non-numeric text and
        // NullPointerException for null. The default locale picks the decimal separator: "12.5"
        // becomes "12.50 лв." in an English locale and "12,50 лв." in a German one.
        double priceDouble = Double.valueOf(priceInput);
        String currencyString = String.format(Locale.getDefault(),"%.2f", priceDouble);
        return currencyString + " лв.";
    }



}
