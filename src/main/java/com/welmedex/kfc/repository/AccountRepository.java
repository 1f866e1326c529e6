/*
 * Wraps the account requests for the customer profile and the subscription as asynchronous
 * Retrofit calls. Their results land in two LiveData holders that observers read through the
 * getters. Each method builds a client and enqueues the call, then posts the body on success. On a
 * 401 it asks the base class to refresh the token and, if that works, calls itself again with the
 * new token. Other error codes mostly post a parsed error object, and transport failures only
 * trigger a connection check.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.Subscriber;
import com.welmedex.kfc.utility.ConnectionHelper;
import com.welmedex.kfc.utility.OSNotificationUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountRepository extends BaseRepository {

    private static final String TAG = AccountRepository.class.getSimpleName();
    /**
     * Shared by getCurrentCustomerDetails and setCurrentCustomerDetails, so an observer sees
     * whichever reply arrives last.
     */
    private MutableLiveData<Customer> currentCustomer = new MutableLiveData<>();
    /**
     * Shared in the same way by getSubscribtion and setSubscribe.
     */
    private MutableLiveData<Subscriber> subscriberMutableLiveData = new MutableLiveData<>();
    /**
     * Read only for the server_error_string fallback resource.
     */
    private Application application;


    public AccountRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Customer> getCustomerDetails() {
        return currentCustomer;
    }

    public MutableLiveData<Subscriber> getSubscribeDetails() {
        return subscriberMutableLiveData;
    }


    /**
     * Returns the holder at once, before the request finishes; its value changes only when a
     * callback posts to it later.
     */
    public MutableLiveData<Customer> getCurrentCustomerDetails(String authToken) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Customer> call = client.getCurrentCustomer(authToken);
        call.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                if (response.isSuccessful()) {
                    Customer customer = response.body();
                    currentCustomer.setValue(customer);
                    // Each customer that is posted also has its first name sent as a tag through
                    // OSNotificationUtility.
                    OSNotificationUtility.sendCustomerTag("first_name", customer);
                } else if (response.code() == 401) {
                    // A 401 means the token was refused. The base class refreshes it and, on
                    // success, this method runs again with the new token, so a retry that also
                    // gets a 401 refreshes again.
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            getCurrentCustomerDetails(tokenData.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {
                            // Of the methods in this file, only this one posts null when the
                            // refresh fails, so its observers must accept a null customer.
                            currentCustomer.setValue(null);
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
            	// A transport failure posts nothing: the holder keeps its last value and only a
            	// connection check runs.
            	ConnectionHelper.checkConnection();
            }
        });
        return currentCustomer;
    }

    /**
     * Sends the changed profile, and the server's reply replaces the customer held in
     * currentCustomer.
     */
    public void setCurrentCustomerDetails(String authToken, final JsonObject body) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Customer> call = client.setCurrentCustomer(authToken, body);
        call.enqueue(new Callback<Customer>() {
            @Override
            public void onResponse(Call<Customer> call, Response<Customer> response) {
                if (response.isSuccessful()) {
                    Customer customer = response.body();
                    currentCustomer.setValue(customer);
                    OSNotificationUtility.sendCustomerTag("first_name", customer);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // The final body is kept so the same changes can be resent with the
                            // new token.
                            setCurrentCustomerDetails(tokenData.getAuthToken(), body);
                        }

                        // A failed refresh posts nothing, so observers keep the old value.
                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    // Other codes still post a Customer. It is the error body parsed by the base
                    // class when there is one, otherwise an object built from the
                    // server_error_string JSON resource. Observers should therefore inspect the
                    // object rather than expect null.
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        Customer customer = errorBody(response, Customer.class);
                        currentCustomer.setValue(customer);
                    } else {
                        Customer customer = gson.fromJson(application.getString(R.string.server_error_string), Customer.class);
                        currentCustomer.setValue(customer);
                    }
                }
            }

            @Override
            public void onFailure(Call<Customer> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Fetches the subscription state into subscriberMutableLiveData, with the same
     * refresh-and-retry on 401.
     */
    public void getSubscribtion(String authToken) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Subscriber> call = client.getSubscribtion(authToken);
        call.enqueue(new Callback<Subscriber>() {
            @Override
            public void onResponse(Call<Subscriber> call, Response<Subscriber> response) {
                if (response.isSuccessful()) {
                    Subscriber subscriber = response.body();
                    subscriberMutableLiveData.setValue(subscriber);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            getSubscribtion(tokenData.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    // Error replies are posted as a Subscriber in the same two ways as in
                    // setCurrentCustomerDetails.
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        Subscriber subscriber = errorBody(response, Subscriber.class);
                        subscriberMutableLiveData.setValue(subscriber);
                    } else {
                        Subscriber subscriber = gson.fromJson(application.getString(R.string.server_error_string), Subscriber.class);
                        subscriberMutableLiveData.setValue(subscriber);
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscriber> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Sends the subscription change. The reply goes to the same holder that getSubscribtion fills,
     * so observers of one also see the other.
     */
    public void setSubscribe(String authToken, final JsonObject jsonObj) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Subscriber> call = client.setSubscribtion(authToken, jsonObj);
        call.enqueue(new Callback<Subscriber>() {
            @Override
            public void onResponse(Call<Subscriber> call, Response<Subscriber> response) {
                if (response.isSuccessful()) {
                    Subscriber subscriber = response.body();
                    subscriberMutableLiveData.setValue(subscriber);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // The final jsonObj lets the same change be resent with the refreshed
                            // token.
                            setSubscribe(tokenData.getAuthToken(), jsonObj);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        Subscriber subscriber = errorBody(response, Subscriber.class);
                        subscriberMutableLiveData.setValue(subscriber);
                    } else {
                        Subscriber subscriber = gson.fromJson(application.getString(R.string.server_error_string), Subscriber.class);
                        subscriberMutableLiveData.setValue(subscriber);
                    }
                }
            }

            @Override
            public void onFailure(Call<Subscriber> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }
}
