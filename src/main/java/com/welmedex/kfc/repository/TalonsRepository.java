/*
 * Fetches the active talons, optionally with an auth token, and publishes them through one
 * LiveData. When a token is supplied but the response says the current user is not recognised, it
 * asks BaseRepository's refreshAuthToken for a new token and repeats the request with it. If the
 * refresh fails, the original response is still published. Callers observe getTalonsResponce and
 * then call getTalons.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.model.Talons;
import com.welmedex.kfc.utility.ConnectionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TalonsRepository extends BaseRepository {

    private static final String TAG = TalonsRepository.class.getSimpleName();
    private Application application;
    private MutableLiveData<Talons> talonsResponceMutableLiveData = new MutableLiveData<>();

    public TalonsRepository(Application application) {
        super(application);
        this.application = application;
    }

    public MutableLiveData<Talons> getTalonsResponce() {
        return talonsResponceMutableLiveData;
    }

    public void getTalons(String authTokenGiven) {

        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        // A null token selects the no-argument endpoint, whose result is never followed by a token
        // refresh.
        Call<Talons> call = (authTokenGiven != null ? service.getActiveTalons(authTokenGiven) : service.getActiveTalons());

        call.enqueue(new Callback<Talons>() {
            @Override
            public void onResponse(Call<Talons> call, Response<Talons> response) {
                if (response.isSuccessful()) {
                    Talons talonResult = response.body();

                    // With a token sent, links.currentUser false means the token no longer matches
                    // a user, so the result is held back until a refresh is tried.
                    if (authTokenGiven != null && !talonResult.links.currentUser) {
                        refreshAuthToken(new OnRefreshTokenSuccess() {
                            @Override
                            public void authTokenRefreshed(LoginResult loginResult) {
                                // Calls itself with the new token; that response goes through this
                                // same check before anything is published.
                                getTalons(loginResult.getAuthToken());
                            }

                            @Override
                            public void authTokenFailed(LoginResult loginResult) {
                                // The refresh failed, so the talons from the first request are
                                // published as they came.
                                talonsResponceMutableLiveData.setValue(talonResult);
                            }
                        });
                    } else {
                        talonsResponceMutableLiveData.setValue(talonResult);
                    }
                }
            }

            @Override
            public void onFailure(Call<Talons> call, Throwable t) {

                // Failure publishes nothing; only the reachability probe runs.
                ConnectionHelper.checkConnection();
            }
        });
    }
}
