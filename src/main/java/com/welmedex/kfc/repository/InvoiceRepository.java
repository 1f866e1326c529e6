/*
 * Reads and updates invoice data for an authenticated user and publishes successful bodies into
 * one LiveData returned by getInvoiceResponce. getInvoices and setInvoice share one pattern: on
 * HTTP 401 they call BaseRepository.refreshAuthToken and repeat the same request with the new
 * token. Any other error status publishes nothing, so observers simply see no new value. Network
 * failures also publish nothing and only run the connection check.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceRepository extends BaseRepository {
    private static final String TAG = InvoiceRepository.class.getSimpleName();
    /**
     * Shared by both requests, so a successful setInvoice replaces whatever getInvoices last
     * published.
     */
    private MutableLiveData<Invoice> invoiceResponceMutableLiveData = new MutableLiveData<>();
    private Application application;

    public InvoiceRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Invoice> getInvoiceResponce() {
        return invoiceResponceMutableLiveData;
    }

    /**
     * authToken is passed to the REST client as given, so the caller owns its format.
     */
    public void getInvoices(String authToken) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Invoice> call = service.getInvoices(authToken);
        call.enqueue(new Callback<Invoice>() {
            @Override
            public void onResponse(Call<Invoice> call, Response<Invoice> response) {
                if (response.isSuccessful()) {
                    Invoice invoice = response.body();
                    invoiceResponceMutableLiveData.setValue(invoice);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    // The retry calls this method again, so a second 401 triggers another refresh.
                    // If the refresh fails, the empty callback leaves the LiveData untouched.
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            getInvoices(res.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Invoice> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * body is final so the anonymous refresh callback can resend it unchanged after a 401.
     */
    public void setInvoice(String authToken, final JsonObject body) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<Invoice> call = service.setInvoice(authToken, body);
        call.enqueue(new Callback<Invoice>() {
            @Override
            public void onResponse(Call<Invoice> call, Response<Invoice> response) {
                // A successful response without a body publishes null.
                if (response.isSuccessful()) {
                    Invoice invoice = response.body();
                    invoiceResponceMutableLiveData.setValue(invoice);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            setInvoice(res.getAuthToken(), body);
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Invoice> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }
}
