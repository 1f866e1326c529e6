/*
 * Backs the home screen. getHomeBlocks asks a HomeRepository to load the home blocks and returns
 * nothing, and the result arrives through getAllHomeBlocksResponce. getAllPromoBlocks exposes the
 * repository's list of promo blocks.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.model.HomeBlocks;
import com.welmedex.kfc.model.PromoBlock;
import com.welmedex.kfc.repository.HomeRepository;

import java.util.ArrayList;

public class HomeViewModel extends AndroidViewModel {
    private static final String TAG = HomeViewModel.class.getSimpleName();
    private HomeRepository homeRepository;

    public HomeViewModel(@NonNull Application application) {
        super(application);

        homeRepository = new HomeRepository(application);
    }

    public void getHomeBlocks( ) {
        homeRepository.getHomeBlocks();
    }

    public LiveData<HomeBlocks> getAllHomeBlocksResponce () {return homeRepository.getHomeBlocksResponce();}

    public LiveData<ArrayList<PromoBlock>> getAllPromoBlocks() {
        return homeRepository.getPromoBlocks();
    }
}
