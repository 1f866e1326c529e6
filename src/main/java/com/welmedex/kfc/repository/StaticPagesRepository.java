/*
 * Fetches static page content by numeric id and publishes it through a LiveData that the caller
 * obtains separately. Callers observe staticPageResponce first and then call getStaticPage, which
 * enqueues a Retrofit request and sets the body on success. Several ids fetched in turn all land
 * in the same LiveData, each replacing the last. Failures only run the connectivity probe.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.StaticPagesContent;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaticPagesRepository extends BaseRepository {

    private static final String TAG = StaticPagesRepository.class.getSimpleName();
    private Application application;
    private MutableLiveData<StaticPagesContent> staticPage = new MutableLiveData<>();


    public StaticPagesRepository(Application application) {

        super(application);

        this.application = application;

    }

    /**
     * Read-only view of the stream that getStaticPage writes to, so writes stay inside the
     * repository.
     */
    public LiveData<StaticPagesContent> staticPageResponce() {

        return staticPage;

    }

    public void getStaticPage(int id) {

        Call<StaticPagesContent> call;

        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);

        call = service.getStaticContent(id);

        call.enqueue(new Callback<StaticPagesContent>() {
            @Override
            public void onResponse(Call<StaticPagesContent> call, Response<StaticPagesContent> response) {

                if (response.isSuccessful()) {

                    StaticPagesContent responce = response.body();

                    // Only successful responses reach here; error codes leave the earlier page
                    // untouched.
                    staticPage.setValue(responce);

                }

            }

            @Override
            public void onFailure(Call<StaticPagesContent> call, Throwable t) {
                //handle No connection

                ConnectionHelper.checkConnection();

            }
        });

    }

}
