/*
 * Loads and updates a club card through the REST client and publishes every outcome into one
 * shared LiveData that callers get from getClubCardResponce. getClubCard and setClubCard follow
 * the same flow. Each enqueues its call and publishes the body on success. On HTTP 401 each asks
 * BaseRepository.refreshAuthToken for a new token and re-issues the same request with it. Any
 * other status turns the error body, or a locally built error card, into a ClubCard. Network
 * failures publish nothing and only run the connection check.
 */
package com.welmedex.kfc.repository;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseRepository;
import com.welmedex.kfc.http.KFCRestClient;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.ClubCard;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.utility.ConnectionHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClubCardRepository extends BaseRepository {
    private static final String TAG = ClubCardRepository.class.getSimpleName();
    /**
     * Shared by both requests, so a published value does not by itself show whether a read or an
     * update produced it. Error cards land here too.
     */
    private MutableLiveData<ClubCard> clubcardResponceMutableLiveData = new MutableLiveData<>();
    private Application application;

    public ClubCardRepository(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Returns the same instance on every call. Results arrive later from the enqueued callbacks,
     * so observe this holder to receive them.
     */
    public MutableLiveData<ClubCard> getClubCardResponce() {
        return clubcardResponceMutableLiveData;
    }

    public void getClubCard(String authToken) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<ClubCard> call = service.getClubCard(authToken);
        call.enqueue(new Callback<ClubCard>() {
            @Override
            public void onResponse(Call<ClubCard> call, Response<ClubCard> response) {
                if (response.isSuccessful()) {
                    ClubCard clubcard = response.body();
                    clubcardResponceMutableLiveData.setValue(clubcard);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    // The retry calls this method again with the refreshed token, so a retried
                    // call that also gets 401 comes back through this branch. When the refresh
                    // fails, the empty callback publishes nothing.
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            getClubCard(res.getAuthToken());
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                } else {
                    Gson gson = new Gson();
                    // For any other status the error JSON is parsed as a ClubCard. A Gson failure
                    // and a missing error body both fall back to showServerError, so observers
                    // still receive a value.
                    if (response.errorBody() != null) {
                        try {
                            ClubCard clubcard;
                            clubcard = gson.fromJson(response.errorBody().charStream(), ClubCard.class);
                            clubcardResponceMutableLiveData.setValue(clubcard);
                        } catch (Exception e) {
                            showServerError();
                        }
                    } else
                        showServerError();
                }
            }

            // Transport failures such as a missing network publish no value; only the connectivity
            // check runs.
            @Override
            public void onFailure(Call<ClubCard> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * body is final so the anonymous refresh callback can resend the same JSON unchanged with the
     * new token after a 401.
     */
    public void setClubCard(String authToken, final JsonObject body) {
        KFCRestClient service = ServiceGenerator.createBasicAuthService(KFCRestClient.class);
        Call<ClubCard> call = service.setClubCard(authToken, body);
        call.enqueue(new Callback<ClubCard>() {
            @Override
            public void onResponse(Call<ClubCard> call, Response<ClubCard> response) {
                if (response.isSuccessful()) {
                    ClubCard clubCard = response.body();
                    clubcardResponceMutableLiveData.setValue(clubCard);
                } else if (response.code() == 401) { // the token has expired, refresh it
                    refreshAuthToken(new OnRefreshTokenSuccess() {
                        @Override
                        public void authTokenRefreshed(LoginResult res) {
                            setClubCard(res.getAuthToken(), body);
                        }

                        @Override
                        public void authTokenFailed(LoginResult res) {
                        }
                    });
                } else {
                    Gson gson = new Gson();
                    if (response.errorBody() != null) {
                        try {
                            ClubCard clubcard;
                            clubcard = gson.fromJson(response.errorBody().charStream(), ClubCard.class);
                            clubcardResponceMutableLiveData.setValue(clubcard);
                        } catch (Exception e) {
                            showServerError();
                        }
                    } else
                        showServerError();
                }
            }

            @Override
            public void onFailure(Call<ClubCard> call, Throwable t) {
                // Check internet connection
                ConnectionHelper.checkConnection();
            }
        });
    }

    /**
     * Builds a ClubCard whose card data and attributes are empty but non-null. Its errors.base
     * list holds the single localized server error string. The error path therefore publishes the
     * same object shape as a parsed error response.
     */
    private void showServerError() {
        List<String> base = new ArrayList<String>();
        ClubCard.Errors errors = new ClubCard.Errors();
        ClubCard clubCard = new ClubCard();
        ClubCard.Attributes attributes = new ClubCard.Attributes();
        ClubCard.CardData cardData = new ClubCard.CardData();
        cardData.setAttributes(attributes);
        clubCard.setCardData(cardData);
        base.add(application.getString(R.string.server_error_string));
        errors.setBase(base);
        clubCard.setErrors(errors);
        clubcardResponceMutableLiveData.setValue(clubCard);
    }

}
