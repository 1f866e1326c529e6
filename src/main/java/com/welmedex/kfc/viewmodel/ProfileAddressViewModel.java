/*
 * Lists and deletes the user's saved addresses through AddressRepository. Each call takes the auth
 * token from KFCApplication's current login result. Responses for both operations come through the
 * single LiveData returned by onAddressResponceSuccess().
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.AddressResponce;
import com.welmedex.kfc.repository.AddressRepository;

public class ProfileAddressViewModel extends AndroidViewModel {

    private static final String TAG = ProfileAddressViewModel.class.getSimpleName();

    private AddressRepository addressRepository;

    public ProfileAddressViewModel(@NonNull Application application) {
        super(application);
        addressRepository = new AddressRepository(application);
    }

    public LiveData<AddressResponce> onAddressResponceSuccess() {
        return addressRepository.getAddressResponce();
    }

    public void getAddresses() {
        // The token is read on every call, so this needs a login result to be present in
        // KFCApplication.
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.getAddresses(authToken);
    }

    public void deleteAddress(String address_id) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.deleteAddress(authToken, address_id);
    }
}
