package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.model.PromoBlockIndex;
import com.welmedex.kfc.repository.PromoItemRepository;

/**
 * Looks up promo blocks by id through PromoItemRepository.
 */
public class PromoItemViewModel extends AndroidViewModel {

    private static final String TAG = PromoItemViewModel.class.getSimpleName();

    private PromoItemRepository promoItemRepository;


    public PromoItemViewModel(@NonNull Application application) {
        super(application);
        promoItemRepository = new PromoItemRepository(application);
    }

    /**
     * Returns whatever LiveData the repository supplies for this id. Observers attach to that
     * LiveData directly.
     */
    public LiveData<PromoBlockIndex> getPromoBlock(String promoBlockId) {
        return promoItemRepository.getPromoItem(promoBlockId);
    }
}
