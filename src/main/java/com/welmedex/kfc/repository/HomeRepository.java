/*
 * Fetches the home screen blocks and the promo block list over the REST client, each into its own
 * LiveData. The class does not extend BaseRepository, so there is no token refresh. Only
 * successful responses publish a value. Error statuses and network failures leave the previous
 * value in place, and network failures also run the connection check.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.HomeBlocks;
import com.welmedex.kfc.model.PromoBlock;
import com.welmedex.kfc.model.PromoBlocksResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeRepository {
    private static final String TAG = HomeRepository.class.getSimpleName();
    /**
     * Holds the latest promo list. Each successful fetch replaces it rather than appending to it.
     */
    private ArrayList<PromoBlock> promoBlocks = new ArrayList<>();
    private Application application;
    private MutableLiveData<HomeBlocks> homeBlocksLiveData = new MutableLiveData<>();
    private MutableLiveData<ArrayList<PromoBlock>> promoBlocksLiveData = new MutableLiveData<>();

    public HomeRepository(Application application) {
        this.application = application;
    }

    public MutableLiveData<HomeBlocks> getHomeBlocksResponce() {
        return homeBlocksLiveData;
    }

    /**
     * Returns nothing; observe getHomeBlocksResponce for the result. A successful response without
     * a body publishes null.
     */
    public void getHomeBlocks() {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<HomeBlocks> call = service.fetchHomeBlocks();
        call.enqueue(new Callback<HomeBlocks>() {
            @Override
            public void onResponse(Call<HomeBlocks> call, Response<HomeBlocks> response) {
                if (response.isSuccessful()) {
                    HomeBlocks responceHomeBlocks = response.body();
                    homeBlocksLiveData.setValue(responceHomeBlocks);
                }
            }

            @Override
            public void onFailure(Call<HomeBlocks> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Returns the same LiveData on every call, before the request has finished. The list appears
     * once the response arrives. Repeated calls share one holder, so the last response to arrive
     * is the one observers keep.
     */
    public MutableLiveData<ArrayList<PromoBlock>> getPromoBlocks() {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<PromoBlocksResponce> call = service.fetchPromoBlocks();
        call.enqueue(new Callback<PromoBlocksResponce>() {
            @Override
            public void onResponse(Call<PromoBlocksResponce> call, Response<PromoBlocksResponce> response) {
                if (response.isSuccessful()) {
                    PromoBlocksResponce responcePromoBlocks = response.body();
                    ArrayList<PromoBlock> promoBlocksList = responcePromoBlocks.getPromoBlocksList();
                    promoBlocks = promoBlocksList;
                    promoBlocksLiveData.setValue(promoBlocks);
                }
            }

            @Override
            public void onFailure(Call<PromoBlocksResponce> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
        return promoBlocksLiveData;
    }
}
