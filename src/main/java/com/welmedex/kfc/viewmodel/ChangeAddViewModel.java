/*
 * Backs the add and edit address screen. It checks six address fields into a LiveData of
 * AddressFormState and passes address lookup, search, add, update and state-list calls to an
 * AddressRepository. Each request method reads the auth token from the application's login result
 * when it is called, and results come back through the repository's LiveData getters. Checks run
 * in the order name, surname, phone, city, street, building type, and only the first failure is
 * reported.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Address;
import com.welmedex.kfc.model.AddressFormState;
import com.welmedex.kfc.model.AddressSearch;
import com.welmedex.kfc.model.States;
import com.welmedex.kfc.repository.AddressRepository;

public class ChangeAddViewModel extends AndroidViewModel {
    private static final String TAG = ChangeAddViewModel.class.getSimpleName();
    /**
     * Latest form result. It is set with setValue, so addressDataChanged must run on the main
     * thread.
     */
    private MutableLiveData<AddressFormState> addressFormState = new MutableLiveData<>();
    private AddressRepository addressRepository;

    public ChangeAddViewModel(@NonNull Application application) {
        super(application);
        addressRepository = new AddressRepository(application);
    }

    public LiveData<AddressSearch> onAddressSearchResponceSuccess() {
        return addressRepository.getAddressSearchResponce();
    }

    public LiveData<AddressFormState> getAddressFormState() {
        return addressFormState;
    }

    public LiveData<Address> getAddressResult() {
        return addressRepository.getAddressResult();
    }

    public LiveData<States> getStatesResult() {
        return addressRepository.getStatesResponce();
    }

    /**
     * Loads one stored address by its id; the result arrives through getAddressResult.
     */
    public void fetchAddressId(String addressId) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.fetchAddressId(authToken, addressId);
    }

    /**
     * Passes street and city to the repository search unchanged; results arrive through
     * onAddressSearchResponceSuccess.
     */
    public void getSearchableAddress(String street, String city) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.getSearchStreetAddress(authToken, street, city);
    }

    public void addAddress(JsonObject addressData) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.addAddress(authToken, addressData);
    }

    /**
     * Sends the update for the given id, with the body as given.
     */
    public void updateAddress(String addressId, JsonObject addressData) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.updateAddress(authToken, addressId, addressData);
    }

    public void getStates() {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        addressRepository.getStates(authToken);
    }

    /**
     * Each error state fills exactly one of six slots, and all of them use the same string
     * resource. Observers therefore tell the fields apart by slot position, and success uses the
     * boolean constructor.
     */
    public void addressDataChanged(String name, String surName, String phoneNumber, String city, String street, String buildingTyper) {
        Log.i(TAG, "addressDataChanged: " + name + " " + surName + " " + phoneNumber + " " + city + "  " + street + "  " + buildingTyper);
        if (!isNameValid(name)) {
            addressFormState.setValue(new AddressFormState(R.string.invalid_invoice_company_name, null, null, null, null, null));
        } else if (!isFamilyValid(surName)) {
            addressFormState.setValue(new AddressFormState(null, R.string.invalid_invoice_company_name, null, null, null, null));
        } else if (!isPhoneValid(phoneNumber)) {
            addressFormState.setValue(new AddressFormState(null, null, R.string.invalid_invoice_company_name, null, null, null));
        } else if (!isCityValid(city)) {
            addressFormState.setValue(new AddressFormState(null, null, null, R.string.invalid_invoice_company_name, null, null));
        } else if (!isStreetValid(street)) {
            addressFormState.setValue(new AddressFormState(null, null, null, null, R.string.invalid_invoice_company_name, null));
        } else if (!isBuildingsValid(buildingTyper)) {
            addressFormState.setValue(new AddressFormState(null, null, null, null, null, R.string.invalid_invoice_company_name));
        } else {
            Log.i(TAG, "addressDataChanged: dataValid  true");
            addressFormState.setValue(new AddressFormState(true));
        }
    }

    private boolean isBuildingsValid(String buildingTyper) {
        if (buildingTyper == null) {
            return false;
        }
        // Rejects only the exact placeholder text, ignoring case. Any other value passes,
        // including an empty string.
        return !buildingTyper.equalsIgnoreCase("Тип сграда...");
    }

    private boolean isStreetValid(String street) {
        if (street == null) {
            return false;
        }
        return !street.trim().isEmpty();
    }

    private boolean isCityValid(String city) {
        if (city == null) {
            return false;
        }
        // City follows the same rule: only the placeholder text is rejected, and an empty string
        // passes.
        return !city.equalsIgnoreCase("Избери град...");
    }

    //Check if there is a valid phone number
    private boolean isPhoneValid(String phone) {
        // Needs both the platform phone pattern and at least 9 characters after trimming. For
        // example, "12345678" has 8 and fails even if it matches the pattern.
        return Patterns.PHONE.matcher(phone).matches() && phone.trim().length() >= 9;
    }

    //Check if there is a valid name
    private boolean isNameValid(String name) {
        if (name == null) {
            return false;
        }
        // Whitespace-only names fail, for example "   ".
        return !name.trim().isEmpty();
    }

    //Check if there is a valid name
    private boolean isFamilyValid(String family) {
        if (family == null) {
            return false;
        } else {
            // Same rule as the name: null or whitespace-only input fails.
            return !family.trim().isEmpty();
        }
    }

}
