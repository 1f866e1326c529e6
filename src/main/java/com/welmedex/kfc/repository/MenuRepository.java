/*
 * Loads menu category data. getAllMenuIndexes fetches the top-level index, and getTaxonMenuIndexes
 * fetches the entries under one taxon, optionally narrowed by city. Each method unwraps the
 * response envelope, caches the inner value in a field and publishes it into its own LiveData.
 * Only successful responses publish; other statuses are ignored and network failures only run the
 * connection check. No auth token is sent.
 */
package com.welmedex.kfc.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.MenuIndex;
import com.welmedex.kfc.model.MenuIndexResponce;
import com.welmedex.kfc.model.MenuTaxonIndex;
import com.welmedex.kfc.model.MenuTaxonIndexResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuRepository {
    private static final String TAG = MenuRepository.class.getSimpleName();
    /**
     * Last index received. Each successful response overwrites it, and nothing else in this class
     * reads it.
     */
    private MenuIndex menuIndex;
    private List<MenuTaxonIndex> menuTaxonIndex;
    private MutableLiveData<List<MenuTaxonIndex>> menuTaxonIndexMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<MenuIndex> menuIndexLiveData = new MutableLiveData<>();
    private Application application;

    public MenuRepository(Application application) {
        this.application = application;
    }

    /**
     * Only returns the holder. getAllMenuIndexes is what fills it.
     */
    public MutableLiveData<MenuIndex> allMenuIndexesResponce() {
        return menuIndexLiveData;
    }

    public void getAllMenuIndexes() {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<MenuIndexResponce> call = service.getTaxonsCategories();
        Log.i(TAG, "getAllMenuIndexes");
        call.enqueue(new Callback<MenuIndexResponce>() {
            @Override
            public void onResponse(Call<MenuIndexResponce> call, Response<MenuIndexResponce> response) {
                if (response.isSuccessful()) {
                    MenuIndexResponce responceMenuIndex = response.body();
                    // Only the inner MenuIndex is published, not the envelope around it.
                    menuIndex = responceMenuIndex.getMenuIndex();
                    menuIndexLiveData.setValue(menuIndex);
                }
            }

            @Override
            public void onFailure(Call<MenuIndexResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Returns the shared holder at once. If several taxon requests overlap, the response that
     * arrives last sets the published list, whatever order the requests were started in.
     */
    public MutableLiveData<List<MenuTaxonIndex>> getTaxonMenuIndexes(String taxonId, String city) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<MenuTaxonIndexResponce> call;
        // A null city selects the taxonId-only overload instead of passing null through.
        if (city != null) {
            call = service.getTaxonsIndexCategories(taxonId, city);
        } else {
            call = service.getTaxonsIndexCategories(taxonId);
        }
        call.enqueue(new Callback<MenuTaxonIndexResponce>() {
            @Override
            public void onResponse(Call<MenuTaxonIndexResponce> call, Response<MenuTaxonIndexResponce> response) {
                if (response.isSuccessful()) {
                    MenuTaxonIndexResponce responceMenuIndex = response.body();
                    // The envelope's data list replaces the cached list and is published as is.
                    menuTaxonIndex = responceMenuIndex.getData();
                    menuTaxonIndexMutableLiveData.setValue(menuTaxonIndex);
                }
            }

            @Override
            public void onFailure(Call<MenuTaxonIndexResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
        return menuTaxonIndexMutableLiveData;
    }
}
