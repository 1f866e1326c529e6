/*
 * Loads and saves the user's invoice details through InvoiceRepository, using the auth token from
 * KFCApplication's login result. It also validates the five invoice form fields. Validation
 * publishes an InvoiceFormState that names the first invalid field, or a valid state, to
 * getInvoiceFormState().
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
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.InvoiceFormState;
import com.welmedex.kfc.repository.InvoiceRepository;

public class ProfileInvoiceViewModel extends AndroidViewModel {

    private static final String TAG = ProfileInvoiceViewModel.class.getSimpleName();

    private InvoiceRepository invoiceRepository;

    private MutableLiveData<InvoiceFormState> invoiceFormState = new MutableLiveData<>();


    public ProfileInvoiceViewModel(@NonNull Application application) {
        super(application);
        invoiceRepository = new InvoiceRepository(application);
    }

    public LiveData<InvoiceFormState> getInvoiceFormState() {
        return invoiceFormState;
    }

    public LiveData<Invoice> onInvoiceResponceSuccess() {
       return invoiceRepository.getInvoiceResponce();
    }

    public void getInvoices() {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        invoiceRepository.getInvoices(authToken);
    }

    public void setInvoice(JsonObject invoice) {
        String authToken = KFCApplication.getInstance().getLoginResult().getAuthToken();
        invoiceRepository.setInvoice(authToken, invoice);
    }


    /**
     * Fields are checked in this order, and only the first failure is reported: company name, EIK,
     * address, city, then mol_name. For example, a blank company name is reported even when the
     * EIK is also wrong.
     */
    public void invoiceDataChanged(String company_name, String eik, String address, String city, String mol_name) {
        if (!isCompanyNameValid(company_name)) {
            invoiceFormState.setValue(new InvoiceFormState(R.string.invalid_invoice_company_name, null, null, null, null));
        } else if (!isEIKValid(eik)) {
            invoiceFormState.setValue(new InvoiceFormState(null, R.string.invalid_invoice_eik_name, null, null, null));
        } else if (!isCompanyNameValid(address)) {
            // Address, city and mol_name use the same non-blank check and the same company-name
            // message resource. Each one sets its own position in InvoiceFormState, so the form
            // can tell which field failed.
            invoiceFormState.setValue(new InvoiceFormState(null, null, R.string.invalid_invoice_company_name, null, null));
        } else if (!isCompanyNameValid(city)) {
            invoiceFormState.setValue(new InvoiceFormState(null, null, null, R.string.invalid_invoice_company_name, null));
        } else if (!isCompanyNameValid(mol_name)) {
            invoiceFormState.setValue(new InvoiceFormState(null, null, null, null, R.string.invalid_invoice_company_name));
        } else {
            invoiceFormState.setValue(new InvoiceFormState(true));
        }
    }

    /**
     * Fails for null, or for text that is empty after trimming, such as "   ".
     */
    private boolean isCompanyNameValid(String companyName) {
        if (companyName == null) {
            return false;
        }
        return !companyName.trim().isEmpty();
    }

    /**
     * Only the trimmed length is checked, with no digit test: " 123456789 " and "ABCDEFGHI" both
     * pass, while "12345678" fails.
     */
    private boolean isEIKValid(String eik) {
        return eik != null && eik.trim().length() == 9;
    }
}
