/*
 * Loads a user's orders, either a page at a time or as a single order by uuid, and publishes both
 * kinds of result as an OrderResponce into the one LiveData from getOrdersResponce. Paged results
 * accumulate in orderList across calls, so each paged publish carries every order loaded so far.
 * Both requests retry with a refreshed token after HTTP 401 through
 * BaseRepository.refreshAuthToken. Network failures publish nothing.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.Order;
import com.welmedex.kfc.model.OrderIdResponce;
import com.welmedex.kfc.model.OrderResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderRepository extends BaseRepository {
    private static final String TAG = OrderRepository.class.getSimpleName();
    /**
     * Grows with each successful page and is never cleared here, so loading the same page twice
     * lists its orders twice. For example, if page 1 returns 10 orders and page 2 returns 8, the
     * second publish carries 18.
     */
    private List<Order> orderList = new ArrayList<>();
    private Application application;
    private MutableLiveData<OrderResponce> orderResponceMutableLiveData = new MutableLiveData<>();

    public OrderRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<OrderResponce> getOrdersResponce() {
        return orderResponceMutableLiveData;
    }

    /**
     * page is final so the refresh callback can retry the same page with the new token.
     */
    public void getOrders(String token, final int page) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<OrderResponce> call = service.getOrders(token, page);
        call.enqueue(new Callback<OrderResponce>() {
            @Override
            public void onResponse(Call<OrderResponce> call, Response<OrderResponce> response) {
                if (response.isSuccessful()) {
                    System.out.println("Responsez:" + response);
                    System.out.println("Responsez2:" + response.raw().body().toString());
                    OrderResponce responceOrder = response.body();
                    // Add all new orders to the existing list
                    orderList.addAll(responceOrder.getOrders());
                    // The response's own list is swapped for the accumulated one, so observers get
                    // the whole list rather than just the new page.
                    responceOrder.setOrders(orderList);
                    orderResponceMutableLiveData.setValue(responceOrder);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            getOrders(res.getAuthToken(), page);
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                } else {
                    // Other error statuses are only printed, and nothing is published.
                    System.out.println(response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<OrderResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Looks up one order by uuid and publishes it on the same LiveData as the paged list. It
     * leaves orderList untouched, so the next paged publish still holds only paged results. Errors
     * other than 401 publish nothing.
     */
    public void getOrders(final String authToken, final String uuid) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<OrderIdResponce> call = service.getOrders(authToken, uuid);
        call.enqueue(new Callback<OrderIdResponce>() {
            @Override
            public void onResponse(Call<OrderIdResponce> call, Response<OrderIdResponce> response) {
                if (response.isSuccessful()) {
                    OrderIdResponce responceOrderId = response.body();
                    Order order = responceOrderId.getOrder();
                    List<Order> orders = new ArrayList<>();
                    orders.add(order);
                    // Convert a single order to OrderResponce object
                    OrderResponce orderResponce = new OrderResponce();
                    orderResponce.setOrders(orders);
                    orderResponceMutableLiveData.setValue(orderResponce);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            getOrders(res.getAuthToken(), uuid);
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<OrderIdResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }
}
