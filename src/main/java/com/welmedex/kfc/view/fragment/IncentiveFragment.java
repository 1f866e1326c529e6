/*
 * Takes an incentive code from its arguments and stores it in shared preferences with an expiry
 * date 14 days ahead. If the app has no successful login, it then tries to sign the user in from
 * stored tokens. Sign-in reads the auth and refresh tokens, Base64-decodes the refresh token, asks
 * KFCRestClient for a new auth token, and copies the answer into the application's LoginResult. It
 * then asks the activity-scoped AccountViewModel for the current customer, and the observer stores
 * that Customer on KFCApplication. If no token pair is stored, HomeActivity is started instead.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.viewmodel.AccountViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IncentiveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IncentiveFragment extends Fragment {

    /**
     * The argument key for the code; newInstance writes it and onCreate reads it.
     */
    public static final String INCENTIVE_CODE = "kfc_incentive_code";
    private String incentiveCode;

    private AccountViewModel accountViewModel;

    public IncentiveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance
     * of this fragment using the provided parameters.
     *
     * @return A new instance of fragment IncentiveFragment.
     */
    public static IncentiveFragment newInstance(String code) {
        IncentiveFragment fragment = new IncentiveFragment();
        Bundle args = new Bundle();
        args.putString(INCENTIVE_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString returns null when the key is absent, and that null is passed on to
            // saveIncentiveCode.
            incentiveCode = getArguments().getString(INCENTIVE_CODE);
            saveIncentiveCode(incentiveCode);
        }

        // check if user is logged in
        if (KFCApplication.getInstance().getLoginResult().isSuccess()) return;

        // return if we don't have an activity
        if (getActivity() == null) return;

        // else let's login and get user
        accountViewModel = new ViewModelProvider(getActivity()).get(AccountViewModel.class);
        // The model and this observer are scoped to the activity, so the customer result outlives
        // this fragment and is shared with anything in the same activity that uses this model.
        accountViewModel.getCurrentCustomerResult().observe(getActivity(), currentCustomerObserver);

        // get user's auth token and login
        userLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_incentive, container, false);
    }

    private void saveIncentiveCode(String code) {
        // requireNonNull throws if the fragment is not attached; onCreate runs after attach, so a
        // context is present here.
        SharedPreferences prefs = Objects.requireNonNull(getContext())
                .getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);
        if (prefs == null) return;

        // Code expires in 14 days, stored as yyyy-MM-dd
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();

        calendar.setTime(currentDate);
        // Calendar rolls over months and years, so a code saved on day 20 of a 30-day month
        // expires on day 4 of the next month.
        calendar.add(Calendar.DATE, 14);
        // The date is formatted in the default locale; readers must parse it with the same
        // pattern.
        String expireDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("prefs_kfc_incentive_code", code);
        editor.putString("prefs_kfc_incentive_code_expire_date", expireDate);

        editor.apply();
    }

    /*
    *
    * ***************** Global sign In ************
    *
    * */
    // OnCurrent customer observer
    private Observer<Customer> currentCustomerObserver = new Observer<Customer>() {
        @Override
        public void onChanged(@Nullable Customer currentCustomerResult) {
            // A null customer is ignored and the stored customer is left as it was.
            if (currentCustomerResult == null) {
                return;
            }

            if (currentCustomerResult != null) {
                // save user
                KFCApplication.getInstance().setCurrentCustomer(currentCustomerResult);
            }
        }
    };

    /**
     * Start of global sign in
     */
    private void userLogin() {
        try {
            SharedPreferences prefs = getContext().getSharedPreferences("com.welmedex.kfc",
                    Context.MODE_PRIVATE);

            if (prefs == null) {
                startHomeActivity();
            }

            // Both keys must exist and both values must be non-empty before a refresh starts. If
            // the keys exist but a value is empty, neither a refresh nor HomeActivity happens.
            if (prefs.contains("prefs_kfc_auth_token") && prefs.contains("prefs_kfc_refresh_token")) {

                String authToken = prefs.getString("prefs_kfc_auth_token", "");
                String refreshToken = prefs.getString("prefs_kfc_refresh_token", "");

                if (!authToken.isEmpty() && !refreshToken.isEmpty()) {
                    // Only the refresh token is decoded from Base64 before it is sent; the auth
                    // token is checked for emptiness only.
                    refreshAuthToken(decodeString(refreshToken));
                }
            } else {
                // If user auth token is missing go to HomeActivity
                startHomeActivity();
            }
        } catch (Exception ex) {
            // Any exception in this flow, such as a missing context, is only printed.
            ex.printStackTrace();
        }
    }

    public void refreshAuthToken(String refreshToken) {
        // enqueue returns at once; Retrofit calls the callback later on the Android main thread.
        ServiceGenerator.createBasicAuthService(KFCRestClient.class)
                .getNewAuthToken(refreshToken)
                .enqueue(new Callback<LoginResult>() {
                    @Override
                    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                        // Non-successful responses and network failures are dropped, so the user
                        // stays signed out.
                        if (response.isSuccessful()) {
                            LoginResult result = response.body();
                            onTokenRefreshed(result, refreshToken);
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResult> call, Throwable t) {

                    }
                });
    }

    /**
     * Updates the application's existing LoginResult. The refresh token kept is the decoded one
     * passed in, not one from the response. accountViewModel was set in onCreate before userLogin,
     * so the customer request can follow here.
     */
    public void onTokenRefreshed(LoginResult result, String refreshToken) {
        // update the login result with the new auth token
        LoginResult loginResult = KFCApplication.getInstance().getLoginResult();
        loginResult.setSuccess(result.isSuccess());
        loginResult.setAuthToken(result.getAuthToken());
        loginResult.setRefreshToken(refreshToken);

        // save login state
        KFCApplication.getInstance().setLoginResult(loginResult);

        // get and save user
        accountViewModel.requestForCurrentCustomer();
    }

    private void startHomeActivity() {
        Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
        startActivity(homeIntent);
    }

    public String decodeString(String encoded) {
        // new String uses the platform's default charset to turn the decoded bytes into text.
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        return new String(data);
    }
}
