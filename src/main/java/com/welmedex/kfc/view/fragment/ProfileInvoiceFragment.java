/*
 * Lets the customer view and save company invoice details through ProfileInvoiceViewModel. Each
 * resume requests the stored details. invoiceObserver either fills the six fields and enables the
 * save button, or shows the message of a save result, where OK after a success reloads the
 * details. Only after that first answer does the fragment attach the text watchers and start
 * observing form state, which then drives the save button and field errors. Saving copies the
 * fields into a JSON object nested under invoice and hands it to setInvoice.
 */
package com.welmedex.kfc.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.InvoiceFormState;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.ProfileInvoiceViewModel;

import java.util.Objects;

public class ProfileInvoiceFragment extends BaseFragment {

    private static final String TAG = ProfileInvoiceFragment.class.getSimpleName();
    private ProfileInvoiceViewModel invoiceViewModel;
    /**
     * Both objects are fields reused by every save. Each save overwrites the same keys in
     * invoiceObj and puts it under invoice in jsonObj again, so the body always has the shape
     * {"invoice": {six keys}}.
     */
    private JsonObject jsonObj = new JsonObject();
    private JsonObject invoiceObj = new JsonObject();
    private TextInputEditText invoiceCompanyName;
    private TextInputEditText invoiceCompanyEIK;
    private TextInputEditText invoiceCompanyAddress;
    private TextInputEditText invoiceCompanyCity;
    private CheckBox invoiceCompanyDDS;
    private TextInputEditText invoiceCompanyMOL;
    private AppCompatButton invoiceSaveButton;
    private InvoiceFormState invoiceFormState;

    public static ProfileInvoiceFragment newInstance() {
        return new ProfileInvoiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        invoiceViewModel = ViewModelProviders.of(this).get(ProfileInvoiceViewModel.class);
    }

    @Override
    public void onResume() {
        // Requests the details on every resume, and the answer goes to invoiceObserver.
        invoiceViewModel.getInvoices();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.profile_invoice_fragment, container, false);
        initializeView(root);
        // The fragment itself is the lifecycle owner here, and answers to both loads and saves
        // arrive in invoiceObserver.
        invoiceViewModel.onInvoiceResponceSuccess().observe(this, invoiceObserver);

        invoiceSaveButton.setOnClickListener(invoiceSaveButtonListener);

        return root;
    }

    private void initializeView(View root) {
        invoiceCompanyName = root.findViewById(R.id.profile_invoice_company_name);
        invoiceCompanyEIK = root.findViewById(R.id.profile_invoice_company_eik);
        invoiceCompanyAddress = root.findViewById(R.id.profile_invoice_company_address);
        invoiceCompanyCity = root.findViewById(R.id.profile_invoice_company_city);
        invoiceCompanyDDS = root.findViewById(R.id.profile_invoice_company_dds);
        invoiceCompanyMOL = root.findViewById(R.id.profile_invoice_company_mol);
        invoiceSaveButton = root.findViewById(R.id.profile_invoice_save_button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Observer<Invoice> invoiceObserver = new Observer<Invoice>() {
        @Override
        public void onChanged(Invoice invoice) {
            // A load answer carries data, while a save answer carries only a success flag and a
            // message.
            if (invoice != null && invoice.getData() != null) {
                // The button is enabled on a load before any validation has run.
                invoiceSaveButton.setEnabled(true);
                // On the first answer the fields are filled before addInvoiceListeners runs, so
                // this initial fill does not start validation.
                invoiceCompanyName.setText(invoice.getData().getAttributes().getCompanyName());
                invoiceCompanyEIK.setText(invoice.getData().getAttributes().getNsn());
                invoiceCompanyAddress.setText(invoice.getData().getAttributes().getAddress());
                invoiceCompanyCity.setText(invoice.getData().getAttributes().getCity());
                invoiceCompanyDDS.setChecked(invoice.getData().getAttributes().getVatRegistration());
                invoiceCompanyMOL.setText(invoice.getData().getAttributes().getMol());
            } else if (invoice != null && invoice.getSuccess() != null) {
                if (invoice.getSuccess()) {
                    PopDialog.make().with()
                            .init(getContext(), getActivity())
                            .body(invoice.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialog, View button) {
                                    // After a successful save, OK reloads the details, so the form
                                    // shows what the server stored.
                                    invoiceViewModel.getInvoices();
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {
                    PopDialog.make().with()
                            .init(getContext(), getActivity())
                            .title("Грешка!")
                            .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                            .body(invoice.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
            // Reached for every answer, null included, so watchers and form-state observing start
            // after the first answer whatever its shape.
            addInvoiceListeners();

            invoiceViewModel.getInvoiceFormState().observe(
                    ProfileInvoiceFragment.this, invoiceFormStateObserver
            );
        }
    };

    private void addInvoiceListeners() {
        invoiceCompanyName.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyEIK.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyAddress.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyCity.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyMOL.addTextChangedListener(afterTextChangedListener);
    }

    // Shared TextWatcher for the invoice fields

    private TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The VAT checkbox is not part of validation. Only the five text fields go to
            // invoiceDataChanged, in this order.
            invoiceViewModel.invoiceDataChanged(
                    invoiceCompanyName.getText().toString(),
                    invoiceCompanyEIK.getText().toString(),
                    invoiceCompanyAddress.getText().toString(),
                    invoiceCompanyCity.getText().toString(),
                    invoiceCompanyMOL.getText().toString()
            );
        }
    };

    private Observer<InvoiceFormState> invoiceFormStateObserver = new Observer<InvoiceFormState>() {
        @Override
        public void onChanged(InvoiceFormState invoiceFormState) {
            if (invoiceFormState == null) {
                return;
            }
            // Save stays enabled only while the form state reports valid data, and each error that
            // is present is shown on its own field.
            invoiceSaveButton.setEnabled(invoiceFormState.isDataValid());
            if (invoiceFormState.getCompanyNameError() != null) {
                invoiceCompanyName.setError(getString(invoiceFormState.getCompanyNameError()));
            }
            if (invoiceFormState.getEikError() != null) {
                invoiceCompanyEIK.setError(getString(invoiceFormState.getEikError()));
            }
            if (invoiceFormState.getCompanyAddressError() != null) {
                invoiceCompanyAddress.setError(getString(invoiceFormState.getCompanyAddressError()));
            }
            if (invoiceFormState.getCityError() != null) {
                invoiceCompanyCity.setError(getString(invoiceFormState.getCityError()));
            }
            if (invoiceFormState.getMolError() != null) {
                invoiceCompanyMOL.setError(getString(invoiceFormState.getMolError()));
            }
        }
    };

    private View.OnClickListener invoiceSaveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No progress indicator or pending flag is set, and the answer is shown by
            // invoiceObserver.
            invoiceViewModel.setInvoice(constructInvoiceDetails());
        }
    };

    /**
     * Every field is sent, empty text included, and vat_registration is sent as the checkbox's
     * boolean. Example: a save after editing only the city still sends all six keys.
     */
    private JsonObject constructInvoiceDetails() {

        invoiceObj.addProperty("company_name", invoiceCompanyName.getText().toString());
        invoiceObj.addProperty("nsn", invoiceCompanyEIK.getText().toString());
        invoiceObj.addProperty("address", invoiceCompanyAddress.getText().toString());
        // Objects.requireNonNull throws NullPointerException if the city field returns null text.
        // The other fields call toString on getText directly.
        invoiceObj.addProperty("city", Objects.requireNonNull(invoiceCompanyCity.getText()).toString());
        invoiceObj.addProperty("vat_registration", invoiceCompanyDDS.isChecked());
        invoiceObj.addProperty("mol", invoiceCompanyMOL.getText().toString());
        jsonObj.add("invoice", invoiceObj);

        // Logs the whole invoice object, including the field values.
        Log.i(TAG, "constructInvoiceDetails: " + invoiceObj.toString());
        return jsonObj;
    }

}
