/*
 * Fetches the user's order history page by page, or one order by id, through OrderRepository, with
 * the auth token from KFCApplication's login result. Results come through
 * onOrderResponceSuccess().
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.OrderResponce;
import com.welmedex.kfc.repository.OrderRepository;

public class ProfileOrderViewModel extends AndroidViewModel {

    private static final String TAG = ProfileOrderViewModel.class.getSimpleName();

    private OrderRepository orderRepository;
    /**
     * The next page to request. It starts at 1 and is only ever incremented.
     */
    private int page = 1;

    public ProfileOrderViewModel(@NonNull Application application) {
        super(application);
        orderRepository = new OrderRepository(application);
    }

    public LiveData<OrderResponce> onOrderResponceSuccess() {
        return orderRepository.getOrdersResponce();
    }

    public void getOrders(){
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        orderRepository.getOrders(authToken, page);
        // The counter is incremented after the request, so the first call asks for page 1, the
        // second for page 2, and so on for the life of this view model.
        page++;
    }

    /**
     * The fetch-by-id overload leaves the page counter unchanged.
     */
    public void getOrders(String orderId){
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        orderRepository.getOrders(authToken, orderId);
    }
}
