/*
 * Shared base for the app's fragments. onCreate sets up a permission checker, a private
 * preferences file and an address view model, and the other methods rely on these, so none of them
 * may run before onCreate. The preferences file holds Base64-encoded tokens and credentials, the
 * fingerprint-login flag and the cached Firebase messaging token. The remaining methods are
 * helpers for subclasses: network and biometric checks, price formatting, and intents that open
 * other screens with CLEAR_TOP and SINGLE_TOP, so an instance already in the back stack is brought
 * forward and reused instead of being stacked again.
 */
package com.welmedex.kfc.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.PermissionsChecker;
import com.welmedex.kfc.view.activity.ChangeAddressActivity;
import com.welmedex.kfc.view.activity.ClubCardInfoActivity;
import com.welmedex.kfc.view.activity.LoginActivity;
import com.welmedex.kfc.view.activity.StaticPageActivity;
import com.welmedex.kfc.view.activity.TalonsActivity;
import com.welmedex.kfc.viewmodel.ChangeAddViewModel;

import java.util.Locale;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Scoped to this fragment through ViewModelProviders.of(this); onResume uses it to request the
     * state list.
     */
    private ChangeAddViewModel addressViewModel;

    private SharedPreferences sharedPreferences;

    private PermissionsChecker permissionsChecker;
    /**
     * The two location permissions that checkPermissions hands to PermissionsChecker.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static BaseFragment newInstance() {
        return new BaseFragment();
    }

    @Override
    public void onResume() {
        // Requests the state list only while logged in and only while the application holds none,
        // so once states are stored, later resumes send no request.
        if (KFCApplication.getInstance().getLoginResult().isSuccess() && KFCApplication.getInstance().getActualStates() == null) {
            addressViewModel.getStates();
        }
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionsChecker = new PermissionsChecker(getContext());

        // Every key written by the methods below lives in this one private file, shared with any
        // code that opens the same name.
        sharedPreferences = getContext().getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);

        addressViewModel = ViewModelProviders.of(this).get(ChangeAddViewModel.class);
    }

    /**
     * Returns false when the connectivity service is unavailable or there is no active network,
     * and true only for an active network that reports itself connected.
     */
    public boolean isConnectedToNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        }
        return isConnected;
    }

    public void navigateToLoginScreen() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(loginIntent);
    }

    public void navigateToChangeAddressScreen(boolean isAddressChangeFromChooseAdress, String fromView) {
        Intent changeAddress = new Intent(getActivity(), ChangeAddressActivity.class);
        changeAddress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changeAddress.putExtra("selected_order_address_change", isAddressChangeFromChooseAdress);
        changeAddress.putExtra("selected_address_to_change", fromView);
        startActivity(changeAddress);
    }

    /**
     * Unlike the other overloads, this one waits for a result: the KeyUtility request code routes
     * ChangeAddressActivity's answer back to this fragment's onActivityResult, and the extra tells
     * that screen it was opened from the cart.
     */
    public void navigateToChangeAddressScreen(boolean isAddressChangeFromChooseAdress, String fromView, boolean fromCart) {
        Intent changeAddress = new Intent(getActivity(), ChangeAddressActivity.class);
        changeAddress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changeAddress.putExtra("selected_order_address_change", isAddressChangeFromChooseAdress);
        changeAddress.putExtra("selected_address_to_change", fromView);
        changeAddress.putExtra("address_change_from_cart", fromCart);
        startActivityForResult(changeAddress, KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE);
    }

    /**
     * Sends only the choose-address flag, so ChangeAddressActivity receives no
     * selected_address_to_change extra.
     */
    public void navigateToChangeAddressScreen(boolean isAddressChangeFromChooseAdress) {
        Intent changeAddress = new Intent(getActivity(), ChangeAddressActivity.class);
        changeAddress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        changeAddress.putExtra("selected_order_address_change", isAddressChangeFromChooseAdress);
        startActivity(changeAddress);
    }

    public void navigateToStaticPage(int fromID) {
        Intent staticPageIntent = new Intent(getActivity(), StaticPageActivity.class);
        staticPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        staticPageIntent.putExtra("static_page_id", fromID);
        startActivity(staticPageIntent);
    }

    public void navigateToTallonsPage() {
        Intent talonsPage = new Intent(getActivity(), TalonsActivity.class);
        talonsPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(talonsPage);
    }

    /**
     * Both tokens are Base64-encoded before storing. A null token makes encodeString throw; the
     * exception is printed and apply() is never reached, so neither token is written.
     */
    public void saveUserAuthTokens(LoginResult loginResult) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("prefs_kfc_auth_token", encodeString(loginResult.getAuthToken()));
            editor.putString("prefs_kfc_refresh_token", encodeString(loginResult.getRefreshToken()));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveUserChangedPassword(String changePassword) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("prefs_kfc_entered_password", encodeString(changePassword));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three outcomes. Fingerprint on with no username and no password sets only the
     * agree flag and leaves stored credentials as they are. Fingerprint on with a non-empty
     * username sets the flag and stores both values encoded. Anything else, including an empty
     * username or fingerprint off, clears the flag but keeps stored credentials. In the second
     * case a null password throws inside encodeString, so nothing at all is saved.
     */
    public void saveUserCredentials(String username, String password, boolean isFingerprintLogin) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isFingerprintLogin && username == null && password == null) {
                editor.putBoolean("prefs_kfc_fingerprint_agree", true);
            } else if (isFingerprintLogin && username != null && username.length() > 0) {
                editor.putBoolean("prefs_kfc_fingerprint_agree", true);
                editor.putString("prefs_kfc_entered_username", encodeString(username));
                editor.putString("prefs_kfc_entered_password", encodeString(password));
            } else {
                editor.putBoolean("prefs_kfc_fingerprint_agree", false);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUserAskForFingerprint() {
        return sharedPreferences.getBoolean("prefs_kfc_fingerprint_agree", false);
    }

    /**
     * Only the username key is checked; saveUserCredentials writes it together with the password.
     */
    public boolean isUserCredentials() {
        return sharedPreferences.getString("prefs_kfc_entered_username", null) != null;
    }

    /**
     * Call this only after isUserCredentials() returns true, because a missing value would reach
     * decodeString as null and fail there. The array holds the username first, then the password.
     */
    public String[] getUserCredentials() {
        String userName = sharedPreferences.getString("prefs_kfc_entered_username", null);
        String password = sharedPreferences.getString("prefs_kfc_entered_password", null);
        return new String[]{decodeString(userName), decodeString(password)};
    }

    /**
     * Uses the platform default charset and Base64.DEFAULT, which wraps long output and ends it
     * with a newline, so "ab" becomes "YWI=" plus a newline; decodeString accepts that form and
     * reverses it.
     */
    public String encodeString(String stringToBeEncoded) {
        return Base64.encodeToString(stringToBeEncoded.getBytes(), Base64.DEFAULT);
    }

    public String decodeString(String stringToBeDecoded) {
        byte[] stringDecoded = Base64.decode(stringToBeDecoded, Base64.DEFAULT);
        return new String(stringDecoded);
    }

    /**
     * True only for BIOMETRIC_SUCCESS; a device with no hardware or no enrolled biometrics gives
     * false.
     */
    public boolean checkForBiometrics() {
        return BiometricManager.from(getContext()).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Runs asynchronously: the token is written to preferences when the Firebase task completes,
     * and a failed task stores nothing.
     */
    public void setFCMUserToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String refreshedToken = task.getResult().getToken();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("fcm_token", refreshedToken);
                        editor.apply();
                    }
                });
    }

    /**
     * Returns the cached token. When none is cached yet, it starts a fetch and returns the empty
     * string at once; a later call sees the stored token once that fetch has finished.
     */
    public String getFCMUserToken() {
        String fmsToken = sharedPreferences.getString("fcm_token", "");

        if (TextUtils.isEmpty(fmsToken)) {
            setFCMUserToken();
        }

        return fmsToken;
    }

    /**
     * Parsing uses Double.valueOf, so non-numeric input throws NumberFormatException. The value is
     * formatted with two decimals in the device locale and the currency string is appended: "12.5"
     * gives "12.50" where the locale uses a point and "12,50" where it uses a comma.
     */
    public String constructPriceToCorrectString(String totalPrice) {
        double priceDouble;
        priceDouble = Double.valueOf(totalPrice);
        return String.format(Locale.getDefault(), "%.2f", priceDouble) + getString(R.string.local_currency);
    }

    public void navigateToClubCardActivityScreen() {
        Intent clubCard = new Intent(getContext(), ClubCardInfoActivity.class);
        clubCard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(clubCard);
    }

    public void navigateToAddClubCardScreen() {

    }

    /**
     * Passes the two location permissions to PermissionsChecker.lacksPermissions and returns its
     * answer unchanged.
     */
    public boolean checkPermissions() {
        return permissionsChecker.lacksPermissions(PERMISSIONS);
    }
}
