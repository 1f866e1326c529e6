/*
 * Starts an online payment by passing a JSON string to BoricaRepository. The repository's
 * MutableLiveData<String> carries back the payment response, and getOnlinePaymentLiveData()
 * returns it for observation.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.repository.BoricaRepository;

public class PaymentsViewModel extends AndroidViewModel {
    private BoricaRepository boricaRepository;

    public PaymentsViewModel(@NonNull Application application) {
        super(application);
        boricaRepository = new BoricaRepository();
    }

    public MutableLiveData<String> getOnlinePaymentLiveData() {
        return boricaRepository.getBoricaLiveData();
    }

    public void performOnlinePayment(String paymentDataJson) {
        boricaRepository.performPayment(paymentDataJson);
    }

}
