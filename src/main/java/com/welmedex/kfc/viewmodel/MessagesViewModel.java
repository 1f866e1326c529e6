/*
 * Requests messages for the device's located city through MessageRepository. The response is
 * published to the repository's LiveData, which getMessagesResult() exposes.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.Messages;
import com.welmedex.kfc.repository.MessageRepository;

public class MessagesViewModel extends AndroidViewModel {

    private static final String TAG = MessagesViewModel.class.getSimpleName();
    private MessageRepository messageRepository;

    public MessagesViewModel(@NonNull Application application) {
        super(application);
        messageRepository = new MessageRepository(application);
    }

    public LiveData<Messages> getMessagesResult() {
        return messageRepository.getMessageResult();
    }

    /**
     * Passes the location city name when known and null otherwise. This method returns nothing;
     * observers of getMessagesResult() receive the outcome.
     */
    public void getMessages() {
        if (KFCApplication.getInstance().getLocationCityName() != null) {
            messageRepository.getMessages(KFCApplication.getInstance().getLocationCityName());
        } else {
            messageRepository.getMessages(null);
        }
    }
}
