/*
 * Sends sign-in, registration and password-reset requests through the REST service built by
 * ServiceGenerator, and reports each reply through one of three LiveData fields. Both sign-in
 * methods write to the same loginResult and also return it, so one observer sees results from
 * either method. signUp and resetPassword return nothing, so callers observe registerResult and
 * resetPassResult through the getters. Requests are enqueued asynchronously, so a LiveData stays
 * empty until the reply arrives. A transport failure only triggers a connection check and
 * publishes nothing.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationRepository {
    private static final String TAG = AuthenticationRepository.class.getSimpleName();

    private Application application;

    /**
     * Shared by both sign-in methods; each reply replaces the previous value, so observers see
     * only the latest outcome.
     */
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private MutableLiveData<LoginResult> resetPassResult = new MutableLiveData<>();
    private MutableLiveData<LoginResult> registerResult = new MutableLiveData<>();

    public AuthenticationRepository(Application application) {
        this.application = application;
    }


    public MutableLiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public MutableLiveData<LoginResult> getResetPasswordResult() {
        return resetPassResult;
    }

    public MutableLiveData<LoginResult> getRegisterResult() {
        return registerResult;
    }

    /**
     * Make a request to the backend to login and authorize app
     * **/

    public MutableLiveData<LoginResult> loginWithFacebook(JsonObject loginInfo){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<LoginResult> call = kfcRestClient.signInWithFacebook(loginInfo);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()){
                    LoginResult result = response.body();
                    loginResult.setValue(result);
                } else if (response.code() == 422){
                    // On this endpoint a 422 reply carries an error body that is parsed as a
                    // LoginResult, so observers receive the failure in the same shape as a
                    // success; any other unsuccessful code sets nothing.
                    LoginResult result = new Gson().fromJson(response.errorBody().charStream(), LoginResult.class);
                    loginResult.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Nothing is published here, so an observer waiting on loginResult gets no value
                // for a request that never reached the server.
                ConnectionHelper.checkConnection();
            }
        });
        return loginResult;
    }

    public MutableLiveData<LoginResult> login(JsonObject loginInfo){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<LoginResult> call = kfcRestClient.signIn(loginInfo);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()){
                    LoginResult result = response.body();
                    loginResult.setValue(result);
                } else if (response.code() == 401){
                    // Password sign-in publishes the error body only for 401; a 422 or any other
                    // failing code leaves loginResult unchanged.
                    LoginResult result = new Gson().fromJson(response.errorBody().charStream(), LoginResult.class);
                    loginResult.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
        return loginResult;
    }

    public void signUp(JsonObject loginInfo){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<LoginResult> call = kfcRestClient.signUp(loginInfo);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful()){
                    LoginResult result = response.body();
                    registerResult.setValue(result);
                } else if (response.code() == 422){
                    // Registration errors arrive as 422 and go to registerResult, so one observer
                    // handles both the accepted and the rejected outcome.
                    LoginResult result = new Gson().fromJson(response.errorBody().charStream(), LoginResult.class);
                    registerResult.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    public void resetPassword(String userToReset){
        KFCRestClient kfcRestClient = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<LoginResult> call = kfcRestClient.resetPassword(userToReset);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Only a successful reply is published; any error status leaves resetPassResult
                // unchanged, with nothing to tell the observer.
                if (response.isSuccessful()){
                    LoginResult result = response.body();
                    resetPassResult.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ConnectionHelper.checkConnection();
            }
        });
    }

    public void logout(){
    }




}
