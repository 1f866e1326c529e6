/*
 * Loads the full menu index, and the menu items for one taxon, through MenuRepository. The index
 * request returns nothing, and its result is read from allMenuIndexesResponce(). For taxon
 * requests, the city is picked from global KFCApplication state: the cart's default address, then
 * the located city, then a fixed fallback.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.model.MenuIndex;
import com.welmedex.kfc.model.MenuTaxonIndex;
import com.welmedex.kfc.repository.MenuRepository;

import java.util.List;

public class MenuViewModel extends AndroidViewModel {

    private static final String TAG = MenuViewModel.class.getSimpleName();

    private MenuRepository menuRepository;


    public MenuViewModel(@NonNull Application application) {
        super(application);
        menuRepository = new MenuRepository(application);
    }

    public LiveData<MenuIndex> allMenuIndexesResponce() {
        return menuRepository.allMenuIndexesResponce();
    }

    public void getMenuIndexes() {
        menuRepository.getAllMenuIndexes();
    }

    /**
     * City precedence: first the cart's default-address state name, mapped by getCurrentCity. Next
     * comes the location city name. Next comes "Sofia", but only when a cart exists. With no cart
     * and no location city, null is passed.
     */
    public MutableLiveData<List<MenuTaxonIndex>> getMenuTaxonIndex(String taxon_code) {
        if (KFCApplication.getInstance().getCart() != null) {
            if (KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress() != null && KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress().getAddress() != null) {
                // The state name, for example "Пловдив", becomes "plovdiv". Names not listed in
                // getCurrentCity become "", so the repository then receives an empty city rather
                // than a fallback.
                String city = getCurrentCity(KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getStateAttributes().getName());
                return menuRepository.getTaxonMenuIndexes(taxon_code, city);
            } else if (KFCApplication.getInstance().getLocationCityName() != null) { //If no default address is set, use the location city
                return menuRepository.getTaxonMenuIndexes(taxon_code, KFCApplication.getInstance().getLocationCityName());
            } else {
                return menuRepository.getTaxonMenuIndexes(taxon_code, "Sofia");
            }
        } else if (KFCApplication.getInstance().getLocationCityName() != null) {
            return menuRepository.getTaxonMenuIndexes(taxon_code, KFCApplication.getInstance().getLocationCityName());
        } else {
            return menuRepository.getTaxonMenuIndexes(taxon_code, null);
        }
    }

    /**
     * The argument must be non-null, because a switch on a null String throws
     * NullPointerException. The mapped values are lowercase, unlike the "Sofia" fallback used
     * above.
     */
    private String getCurrentCity(String city) {
        switch (city) {
            case "София":
                return "sofia";
            case "Пловдив":
                return "plovdiv";
            case "Бургас":
                return "burgas";
            default:
                return "";
        }
    }
}
