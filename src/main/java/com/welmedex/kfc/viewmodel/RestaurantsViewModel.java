/*
 * Hands out the restaurant list through the repository's LiveData.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.model.Restaurant;
import com.welmedex.kfc.repository.RestaurantsRepository;

import java.util.List;

public class RestaurantsViewModel extends AndroidViewModel {

    private static final String TAG = RestaurantsViewModel.class.getSimpleName();

    private RestaurantsRepository restaurantsRepository;

    public RestaurantsViewModel(@NonNull Application application) {
        super(application);
        restaurantsRepository = new RestaurantsRepository(application);
    }

    /**
     * Returns the repository's MutableLiveData directly, so observers receive whatever list the
     * repository posts.
     */
    public MutableLiveData<List<Restaurant>> getRestauratsList() {
            return restaurantsRepository.getRestaurants();
    }
}
