/*
 * Backs the cart and checkout screens. Cart, checkout, quantity, removal and promo code calls go
 * to a CartRepository, invoice fetching goes to an InvoiceRepository, and company invoice details
 * are checked into a LiveData of InvoiceFormState. Most cart methods take the auth token from the
 * caller, while getInvoices reads it from the application's login result. Outcomes come back
 * through the repositories' LiveData getters rather than return values. getCartRequest chooses the
 * city filter for the cart query from the stored cart's default address, then the location city,
 * then a fixed default.
 */
package com.welmedex.kfc.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.CartResponce;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.InvoiceFormState;
import com.welmedex.kfc.model.PromoCode;
import com.welmedex.kfc.repository.CartRepository;
import com.welmedex.kfc.repository.InvoiceRepository;

public class CartViewModel extends AndroidViewModel {
    private static final String TAG = CartViewModel.class.getSimpleName();
    /**
     * Latest invoice form result. It is set with setValue, so invoiceDataChanged must be called on
     * the main thread.
     */
    private MutableLiveData<InvoiceFormState> invoiceFormState = new MutableLiveData<>();
    private CartRepository cartRepository;
    private InvoiceRepository invoiceRepository;

    public CartViewModel(@NonNull Application application) {
        super(application);
        cartRepository = new CartRepository(application);
        invoiceRepository = new InvoiceRepository(application);
    }

    public LiveData<InvoiceFormState> getInvoiceFormState() {
        return invoiceFormState;
    }
    public LiveData<CartResult> getCartResult () {return cartRepository.getCartResult();}

    public LiveData<CartResponce> getCartResponce () {return cartRepository.getCartResponce();}

    public LiveData<PromoCode> getPromoCodeResponce () {return cartRepository.getPromoCodeResponce();}

    /**
     * Returns the invoice repository's LiveData; getInvoices is the only method here that calls
     * that repository.
     */
    public LiveData<Invoice> onInvoiceResponceSuccess () {return invoiceRepository.getInvoiceResponce();}

    public void getInvoices () {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        invoiceRepository.getInvoices(authToken);
    }


    /**
     * Passes the caller's token and request body to the repository unchanged; nothing is checked
     * here.
     */
    public void addProductToCart (String AuthToken, JsonObject addProductRequest) {
        cartRepository.addToCart(AuthToken, addProductRequest);
    }

    public void checkoutOrder (String AuthToken, JsonObject checkoutRequest) {
        cartRepository.checkoutOrder (AuthToken, checkoutRequest);
    }

    /**
     * Overload that sends no request body, unlike the one above.
     */
    public void checkoutOrder (String AuthToken) {
        cartRepository.checkoutOrder (AuthToken);
    }

    public void addItemQuantity (String AuthToken, JsonObject quantityRequest) {
        cartRepository.setCartItemQuantity(AuthToken,quantityRequest);
    }

    public void removeCartItem (String AuthToken, JsonObject removeRequest) {
        cartRepository.removeCartItem (AuthToken, removeRequest);
    }

    public void deleteAllCart (String AuthToken) {
        cartRepository.deleteAllCartOrders(AuthToken);
    }

    public void resetCartMessage () {
        cartRepository.resetCartMessages();
    }

    /**
     * Wraps the code as {"coupon_code": promoCode}. The code is sent as given, with no trimming or
     * empty check.
     */
    public void enterPromoCode (String AuthToken, String promoCode) {
        JsonObject promoCodeRequest = new JsonObject();
        promoCodeRequest.addProperty("coupon_code", promoCode);
        cartRepository.promoCodeRequest(AuthToken,promoCodeRequest);
    }

    public void removePromoCodeFromCart (String AuthToken) {
        cartRepository.promoCodeRemove(AuthToken);
    }

    public void removePromoCodeResponce () {
        cartRepository.removePromoCodeResponce();
    }

    /**
     * Chooses the city argument in this order: the state of the stored cart's default address,
     * mapped by getCurrentCity; otherwise the location city name; otherwise "Sofia". For example,
     * with no cart and no location city the request carries "Sofia".
     */
    public void getCartRequest (String authToken) {
        if (KFCApplication.getInstance().getCart() != null) {
            if (KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress() != null &&
                    KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress().getAddress() != null) {
                // Reads the state name through the address attributes. The checks above cover only
                // the default address and its address object.
                String stateCart =  getCurrentCity(KFCApplication.getInstance().getCart().getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getStateAttributes().getName());
                cartRepository.getCurrentCartRequest(authToken, stateCart);
            } else {
                if (KFCApplication.getInstance().getLocationCityName()!= null) {
                    // Used when the cart has no default address, so the detected location decides
                    // the city.
                    cartRepository.getCurrentCartRequest(authToken, KFCApplication.getInstance().getLocationCityName());
                } else {
                    cartRepository.getCurrentCartRequest(authToken, "Sofia");
                }
            }
        } else {
            if (KFCApplication.getInstance().getLocationCityName()!= null) {
                cartRepository.getCurrentCartRequest(authToken, KFCApplication.getInstance().getLocationCityName());
            } else {
                cartRepository.getCurrentCartRequest(authToken, "Sofia");
            }
        }
    }

    /**
     * Only the first failing field is reported, in the order company name, EIK, address,
     * city, representative. The last three reuse the company-name check and its error string.
     */
    public void invoiceDataChanged(String companyName, String companyEik, String address, String city, String representName) {
        if (!isCompanyNameValid(companyName)) {
            invoiceFormState.setValue(new InvoiceFormState(R.string.invalid_invoice_company_name, null, null, null, null));
        } else if (!isEIKValid(companyEik)) {
            invoiceFormState.setValue(new InvoiceFormState(null, R.string.invalid_invoice_eik_name, null, null, null));
        } else if (!isCompanyNameValid(address)) {
            invoiceFormState.setValue(new InvoiceFormState(null, null, R.string.invalid_invoice_company_name, null, null));
        } else if (!isCompanyNameValid(city)) {
            invoiceFormState.setValue(new InvoiceFormState(null, null, null, R.string.invalid_invoice_company_name, null));
        } else if (!isCompanyNameValid(representName)) {
            invoiceFormState.setValue(new InvoiceFormState(null, null, null, null, R.string.invalid_invoice_company_name));
        } else {
            invoiceFormState.setValue(new InvoiceFormState(true));
        }

    }

    //Check if there is a valid company name
    private boolean isCompanyNameValid(String companyName) {
        // Whitespace-only input counts as empty, so "  " fails.
        if (companyName == null) {
            return false;
        } else {
            return !companyName.trim().isEmpty();
        }
    }

    //Check if there is a valid EIK (9 characters)
    private boolean isEIKValid(String companyEik) {
        // Counts characters after trimming, not digits. For example, " 12345678A " trims to 9
        // characters and passes.
        return companyEik != null && companyEik.trim().length() == 9;
    }

    /**
     * Maps three city names to lowercase keys: "София" to "sofia", "Пловдив" to "plovdiv" and
     * "Бургас" to "burgas". Any other name gives the empty string, and matching is exact and
     * case-sensitive.
     */
    private String getCurrentCity(String city) {
        String cityfiltercart = "";
        switch (city) {
            case "Пловдив":
                cityfiltercart = "plovdiv";
                break;
            case "София":
                cityfiltercart = "sofia";
                break;
            case "Бургас":
                cityfiltercart = "burgas";
                break;
        }
        return cityfiltercart;
    }

}
