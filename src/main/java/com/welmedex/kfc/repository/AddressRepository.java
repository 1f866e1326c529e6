/*
 * Keeps the user's addresses in step with the server: listing, fetching one, searching by street
 * and city, adding, updating, deleting, and loading the list of states. Each call is asynchronous
 * through Retrofit and posts its outcome to one of four LiveData holders, which observers read
 * through the getters; several calls share a holder. A 401 reply triggers a token refresh in the
 * base class and, if that succeeds, the same method runs again with the new token and the same
 * arguments. Transport failures post nothing beyond a connection check.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Address;
import com.welmedex.kfc.model.AddressResponce;
import com.welmedex.kfc.model.AddressSearch;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.States;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressRepository extends BaseRepository {

    private static final String TAG = AddressRepository.class.getSimpleName();
    /**
     * Receives both the address list from getAddresses and the reply from deleteAddress, so a list
     * observer is also notified after a delete.
     */
    private MutableLiveData<AddressResponce> addressResponceMutableLiveData = new MutableLiveData<>();
    /**
     * Shared by fetchAddressId, addAddress and updateAddress, so an observer cannot tell from the
     * holder which request produced the value.
     */
    private MutableLiveData<Address> addressResultMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<AddressSearch> addressSearchResultMutableLiveData = new MutableLiveData<>();
    /**
     * States arrive here already sorted by getStates.
     */
    private MutableLiveData<States> statesMutableLiveData = new MutableLiveData<>();
    /**
     * Read only for the server_error_string fallback resource.
     */
    private Application application;

    public AddressRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<AddressResponce> getAddressResponce() {
        return addressResponceMutableLiveData;
    }

    public MutableLiveData<AddressSearch> getAddressSearchResponce() { return addressSearchResultMutableLiveData; }

    public MutableLiveData<States> getStatesResponce() { return statesMutableLiveData; }

    public MutableLiveData<Address> getAddressResult() { return addressResultMutableLiveData; }

    /**
     * Loads every saved address into addressResponceMutableLiveData.
     */
    public void getAddresses(String authToken) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<AddressResponce> call = client.getAddresses(authToken);
        call.enqueue(new Callback<AddressResponce>() {
            @Override
            public void onResponse(Call<AddressResponce> call, Response<AddressResponce> response) {
                if (response.isSuccessful()) {
                    AddressResponce responce = response.body();
                    addressResponceMutableLiveData.setValue(responce);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // Retried with the refreshed token; a further 401 goes through this
                            // same branch again.
                            getAddresses(tokenData.getAuthToken());
                        }

                        // A failed refresh posts nothing, so observers keep the previous list.
                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    Gson gson = new Gson();
                    // A non-401 error posts the error body parsed into AddressResponce by the base
                    // class. When there is no error body, it posts an object parsed from the
                    // fallback JSON string resource.
                    if (response.errorBody() != null) {
                        AddressResponce responce = errorBody(response, AddressResponce.class);
                        addressResponceMutableLiveData.setValue(responce);
                    } else {
                        AddressResponce responce = gson.fromJson(application.getString(R.string.server_error_string), AddressResponce.class);
                        addressResponceMutableLiveData.setValue(responce);
                    }
                }

            }

            @Override
            public void onFailure(Call<AddressResponce> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Loads one address by its id into addressResultMutableLiveData.
     */
    public void fetchAddressId(String authToken, final String addressId) {

        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Address> call = client.getAddress(authToken, addressId);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                if (response.isSuccessful()) {
                    Address address = response.body();
                    addressResultMutableLiveData.setValue(address);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            fetchAddressId(tokenData.getAuthToken(), addressId);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else if (response.code() == 404) {
                    // A 404 is answered locally without reading the error body: an Address with
                    // success false and a fixed user-facing message is posted.
                    Address address = new Address();
                    address.setSuccess(false);
                    address.setMessage("Търсенията от Вас обект/артикул не е намерен !");
                    addressResultMutableLiveData.setValue(address);
                } else {
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        Address address = errorBody(response, Address.class);
                        addressResultMutableLiveData.setValue(address);
                    } else {
                        Address address = gson.fromJson(application.getString(R.string.server_error_string), Address.class);
                        addressResultMutableLiveData.setValue(address);
                    }
                }
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
            	// Network failures leave the holder unchanged.
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Searches by street and city. Both are final so that a retry after a refresh sends the same
     * query.
     */
    public void getSearchStreetAddress(String authToken, final String street, final String city) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<AddressSearch> call = client.getSearchAddress(authToken, street, city);
        call.enqueue(new Callback<AddressSearch>() {
            @Override
            public void onResponse(Call<AddressSearch> call, Response<AddressSearch> response) {
                if (response.isSuccessful()) {
                    AddressSearch search = response.body();
                    addressSearchResultMutableLiveData.setValue(search);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            getSearchStreetAddress(tokenData.getAuthToken(), street, city);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        AddressSearch search = errorBody(response, AddressSearch.class);
                        addressSearchResultMutableLiveData.setValue(search);
                    } else {
                        AddressSearch search = gson.fromJson(application.getString(R.string.server_error_string), AddressSearch.class);
                        addressSearchResultMutableLiveData.setValue(search);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressSearch> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Posts a new address. On success the created address goes to addressResultMutableLiveData,
     * where the results of fetchAddressId and updateAddress also land.
     */
    public void addAddress(String authToken, final JsonObject body) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Address> call = client.addAddress(authToken, body);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                if (response.isSuccessful()) {
                    Address address = response.body();
                    addressResultMutableLiveData.setValue(address);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // The final body lets the same new address be resent with the
                            // refreshed token.
                            addAddress(tokenData.getAuthToken(), body);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    // Any other code (e.g. a refused address) is posted as updateAddress does.
                    addressResultMutableLiveData.setValue(errorBody(response, Address.class));
                }
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Sends changes for the address with the given id, and the reply is posted to the same holder
     * as fetch and add results.
     */
    public void updateAddress(String authToken, final String addressId, final JsonObject body) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Address> call = client.updateAddress(authToken, addressId, body);
        call.enqueue(new Callback<Address>() {
            @Override
            public void onResponse(Call<Address> call, Response<Address> response) {
                if (response.isSuccessful()) {
                    Address address = response.body();
                    addressResultMutableLiveData.setValue(address);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            updateAddress(tokenData.getAuthToken(), addressId, body);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                }  else {
                    // Errors follow the same body-or-fallback rule as getAddresses.
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        Address address = errorBody(response, Address.class);
                        addressResultMutableLiveData.setValue(address);
                    } else {
                        Address address = gson.fromJson(application.getString(R.string.server_error_string), Address.class);
                        addressResultMutableLiveData.setValue(address);
                    }
                }
            }

            @Override
            public void onFailure(Call<Address> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Loads the states list, sorts it, and publishes it both to the application object and to
     * statesMutableLiveData.
     */
    public void getStates(String authToken) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<States> call = client.getAllStates(authToken);
        call.enqueue(new Callback<States>() {
            @Override
            public void onResponse(Call<States> call, Response<States> response) {
                // Only success and 401 are handled here. Any other code posts nothing, so
                // observers keep the previous states.
                if (response.isSuccessful()) {
                    States states = response.body();
                    // A Collator for the device's default locale compares the ids by that
                    // language's collation rules rather than by raw character codes.
                    Collator c = Collator.getInstance(Locale.getDefault());
                    // Sorts the list returned by getStateData in place before it is published.
                    Collections.sort(states.getStateData(), new Comparator<States.StateData>() {
                        @Override
                        public int compare(States.StateData o1, States.StateData o2) {
                            // Passing o2 before o1 reverses the order, so the states end up in
                            // descending id order. Example: ids A, C, B become C, B, A.
                            return c.compare(o2.getId(), o1.getId());
                        }
                    });
                    // The sorted result goes to the application-wide holder and to
                    // statesMutableLiveData.
                    KFCApplication.getInstance().setActualStates(states);
                    statesMutableLiveData.setValue(states);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // Retried with the refreshed token; a successful retry sorts and
                            // publishes as above.
                            getStates(tokenData.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } 
            }

            @Override
            public void onFailure(Call<States> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Deletes the address with the given id. The server's AddressResponce reply replaces the list
     * holder's value, and that reply is what list observers then receive.
     */
    public void deleteAddress(String authToken, final String addressId) {
        KFCRestClient client = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<AddressResponce> call = client.deleteAddress(authToken, addressId);
        call.enqueue(new Callback<AddressResponce>() {
            @Override
            public void onResponse(Call<AddressResponce> call, Response<AddressResponce> response) {
                if (response.isSuccessful()) {
                    AddressResponce responce = response.body();
                    addressResponceMutableLiveData.setValue(responce);
                } else if (response.code() == 401) {
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult tokenData) {
                            // The address id is final so the same delete can be resent after a
                            // refresh.
                            deleteAddress(tokenData.getAuthToken(), addressId);
                        }

                        @Override
                        public void authTokenFailed(LoginResult tokenData) {

                        }
                    });
                } else {
                    // Error replies fall back in the same way as in getAddresses.
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        AddressResponce responce = errorBody(response, AddressResponce.class);
                        addressResponceMutableLiveData.setValue(responce);
                    } else {
                        AddressResponce responce = gson.fromJson(application.getString(R.string.server_error_string), AddressResponce.class);
                        addressResponceMutableLiveData.setValue(responce);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddressResponce> call, Throwable t) {
            	ConnectionHelper.checkConnection();
            }
        });
    }

}
