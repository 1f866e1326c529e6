/*
 * Fetches one product by uuid and publishes the unwrapped product into a LiveData that
 * getProductItem returns immediately.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.Product;
import com.welmedex.kfc.model.ProductResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductItemRepository {
    private static final String TAG = ProductItemRepository.class.getSimpleName();
    private Application application;
    private Product selectedProduct;
    private MutableLiveData<Product> selectedProductLiveData = new MutableLiveData<>();

    public ProductItemRepository(Application application) {
        this.application = application;
    }

    /**
     * Every call returns the same holder. Overlapping calls for different uuids publish in the
     * order their responses arrive, so the last response wins. Error statuses publish nothing, and
     * network failures only run the connection check.
     */
    public MutableLiveData<Product> getProductItem(String uuid) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<ProductResponce> call = service.getProduct(uuid);
        call.enqueue(new Callback<ProductResponce>() {
            @Override
            public void onResponse(Call<ProductResponce> call, Response<ProductResponce> response) {
                if (response.isSuccessful()) {
                    ProductResponce responce = response.body();
                    // A successful response with no body publishes null, so observers still learn
                    // that the request finished.
                    if (responce != null) {
                        // The product is also kept in selectedProduct, which each successful
                        // response overwrites.
                        selectedProduct = responce.getData();
                        selectedProductLiveData.setValue(selectedProduct);
                    } else {
                        selectedProductLiveData.setValue(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
        return selectedProductLiveData;
    }
}
