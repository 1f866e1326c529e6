/*
 * Forwards a caller-built push-notification JSON object to OneSignalRepository. The repository is
 * created without the Application, unlike most repositories in these view models.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.google.gson.JsonObject;
import com.welmedex.kfc.repository.OneSignalRepository;

public class OneSignalViewModel extends AndroidViewModel {

    private OneSignalRepository oneSignalRepository;

    public OneSignalViewModel(@NonNull Application application) {
        super(application);
        oneSignalRepository = new OneSignalRepository();
    }

    public void sendPushNotification(JsonObject pushNotification) {
        oneSignalRepository.sendPushNotification(pushNotification);
    }
}
