/*
 * Fetches one promo block by id through the basic-auth REST client and exposes it as LiveData.
 * getPromoItem enqueues an asynchronous Retrofit call and returns the repository's single LiveData
 * at once. The value arrives later, when the callback stores the parsed block in promoBlock and
 * publishes it. Every call reuses that same LiveData, so observers see the latest block fetched
 * for any id.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.PromoBlockIndex;
import com.welmedex.kfc.model.PromoBlockIndexResponce;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoItemRepository {

    private static final String TAG = PromoItemRepository.class.getSimpleName();
    private Application application;
    /**
     * Created once per repository, so repeated requests publish into the same stream rather than
     * handing out new ones.
     */
    private MutableLiveData<PromoBlockIndex> promoBlockLiveData = new MutableLiveData<>();
    private PromoBlockIndex promoBlock;

    public PromoItemRepository(Application application) {

        this.application = application;


    }

    public MutableLiveData<PromoBlockIndex> getPromoItem(String promoBlockId) {

        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<PromoBlockIndexResponce> call = service.fetchPromoBlockItem(promoBlockId);

        call.enqueue(new Callback<PromoBlockIndexResponce>() {
            @Override
            public void onResponse(Call<PromoBlockIndexResponce> call, Response<PromoBlockIndexResponce> response) {

                if (response.isSuccessful()) {

                    PromoBlockIndexResponce responce = response.body();
                    promoBlock = responce.getPromoBlockIndex();
                    // setValue needs the main thread, and Retrofit on Android delivers callbacks
                    // there by default. Non-2xx responses skip this block and leave the last value
                    // in place.
                    promoBlockLiveData.setValue(promoBlock);
                }

            }

            @Override
            public void onFailure(Call<PromoBlockIndexResponce> call, Throwable t) {

                // A network failure only triggers the shared reachability probe; nothing is
                // published, so observers keep their previous value.
                ConnectionHelper.checkConnection();
            }
        });


        return promoBlockLiveData;
    }

}
