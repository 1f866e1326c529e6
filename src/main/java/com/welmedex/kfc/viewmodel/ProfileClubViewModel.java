/*
 * Reads and sets the user's club card through ClubCardRepository. Both calls send the auth token
 * taken from KFCApplication's login result. The card response is observed through
 * onClubCardResponceSuccess().
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.ClubCard;
import com.welmedex.kfc.repository.ClubCardRepository;

public class ProfileClubViewModel extends AndroidViewModel {

    private static final String TAG = ProfileClubViewModel.class.getSimpleName();

    private ClubCardRepository clubCardRepository;

    public ProfileClubViewModel(@NonNull Application application) {
        super(application);
        clubCardRepository = new ClubCardRepository(application);
    }

    public LiveData<ClubCard> onClubCardResponceSuccess() {
       return clubCardRepository.getClubCardResponce();
    }

    public void getClubCard() {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        clubCardRepository.getClubCard(authToken);
    }

    /**
     * The JSON body is built by the caller and forwarded unchanged, together with a token read
     * fresh from the current login result.
     */
    public void setClubCard(JsonObject clubCardNumber) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        clubCardRepository.setClubCard(authToken, clubCardNumber);
    }
}
