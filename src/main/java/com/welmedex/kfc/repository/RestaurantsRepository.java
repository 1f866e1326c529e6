/*
 * Loads the restaurant list from the REST API, caches it on the application singleton and
 * publishes it through LiveData. getRestaurants starts an asynchronous call and returns the shared
 * LiveData immediately. Results arrive only on a successful response, while failures hand off to
 * ConnectionHelper's connectivity probe.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Restaurant;
import com.welmedex.kfc.model.RestaurantsResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestaurantsRepository {

    private static final String TAG = RestaurantsRepository.class.getSimpleName();
    private MutableLiveData<List<Restaurant>> restaurantsMutableLiveData = new MutableLiveData<>();
    private Application application;
    private List<Restaurant> restaurantsList;


    public RestaurantsRepository(Application application) {

        this.application = application;
    }

    public MutableLiveData<List<Restaurant>> getRestaurants() {


        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<RestaurantsResponce> call = service.getRestaurants();

        call.enqueue(new Callback<RestaurantsResponce>() {
            @Override
            public void onResponse(Call<RestaurantsResponce> call, Response<RestaurantsResponce> response) {

                // Unsuccessful HTTP responses publish nothing, so the previous list, or no value
                // at all, stays in the LiveData.
                if (response.isSuccessful()) {

                    RestaurantsResponce responce = response.body();
                    restaurantsList = responce.getData();
                    // Stored on the application before publishing, so code that reacts to the
                    // LiveData and then reads the application's list sees the same data.
                    KFCApplication.getInstance().setRestaurantList(restaurantsList);
                    restaurantsMutableLiveData.setValue(restaurantsList);

                }
            }

            @Override
            public void onFailure(Call<RestaurantsResponce> call, Throwable throwable) {

                ConnectionHelper.checkConnection();
            }
        });


        // Returned before the call completes; callers must observe it to receive the list.
        return restaurantsMutableLiveData;
    }

}
