/*
 * Provides a single product lookup: getSelectedProductItem hands the item id to a
 * ProductItemRepository that each instance creates for itself. It returns whatever LiveData that
 * repository gives back.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.model.Product;
import com.welmedex.kfc.repository.ProductItemRepository;

public class FetchItemViewModel extends AndroidViewModel {
    private static final String TAG = FetchItemViewModel.class.getSimpleName();
    private ProductItemRepository productRepository;


    public FetchItemViewModel(@NonNull Application application) {
        super(application);

        productRepository = new ProductItemRepository(application);
    }

    public LiveData<Product> getSelectedProductItem(String itemId) {
        return productRepository.getProductItem(itemId);
    }

}
