/*
 * Requests talons through TalonsRepository. It sends the auth token when the stored login
 * succeeded and null otherwise, and results arrive through onTalonsResponceSuccess().
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.Talons;
import com.welmedex.kfc.repository.TalonsRepository;

public class TalonsViewModel extends AndroidViewModel {

    private static final String TAG = TalonsViewModel.class.getSimpleName();

    private TalonsRepository talonsRepository;

    public TalonsViewModel(@NonNull Application application) {
        super(application);
        talonsRepository = new TalonsRepository(application);
    }

    public LiveData<Talons> onTalonsResponceSuccess() {
        return talonsRepository.getTalonsResponce();
    }

    public void getTalons(){
        // isSuccess() decides between the two calls: a failed login sends no token at all rather
        // than a stale one.
        if (KFCApplication.getInstance().getLoginResult().isSuccess()){
            talonsRepository.getTalons(KFCApplication.getInstance().getLoginResult().getAuthToken());
        } else {
            talonsRepository.getTalons(null);
        }

    }
}
