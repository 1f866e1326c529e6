/*
 * Runs a form for adding a new delivery address or editing an existing one, chosen by the intent
 * extras read in onCreate. ChangeAddViewModel supplies LiveData for the states list, the loaded or
 * saved address, street search results and form validation state, and the observers here write
 * those results back into the views. Every text edit and spinner pick feeds the view model's
 * validator, whose result enables the save button and marks fields with errors. Typing a street
 * runs a search, and picking a suggestion stores its id for the saved JSON. The city and
 * default-address listeners set a shared cart-clearing flag that the save button returns to the
 * caller in the result intent.
 */
package com.welmedex.kfc.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.AutocompleteAStreetListAdapter;
import com.welmedex.kfc.adapter.AutocompleteBuildingsListAdapter;
import com.welmedex.kfc.adapter.AutocompleteCityListAdapter;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.model.Address;
import com.welmedex.kfc.model.AddressFormState;
import com.welmedex.kfc.model.AddressSearch;
import com.welmedex.kfc.model.Cart;
import com.welmedex.kfc.model.States;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.ChangeAddViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeAddressActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Log tag, used only to log the request body built in constructAddressDetails.
     */
    private static final String TAG = ChangeAddressActivity.class.getSimpleName();

    private AppCompatSpinner textCity;
    private ChangeAddViewModel addressViewModel;
    private ProgressBar progressBar;
    private TextView textName;
    private TextView textFamily;
    private TextView textPhone;
    private AppCompatAutoCompleteTextView textAddressStreet;
    private TextView textBuildingNumber;
    private TextView textBlock;
    private TextView textEntrance;
    private TextView textFloor;
    private TextView textApartment;
    private CheckBox defaultAddressCheckBox;
    private AppCompatButton changeAddressButton;
    private AppCompatSpinner textBuilding;
    /**
     * Null means add mode; a non-null id switches onCreate, the save button and the reply dialog
     * to edit mode for that address.
     */
    private String currentAddressId = null;
    private boolean isFromCart = false;
    /**
     * Read from the "selected_order_address_change" extra; in add mode a true value locks the
     * default checkbox checked, and a false value installs setDefaultListener instead.
     */
    private boolean currentAddressIsDefault = false;

    /**
     * Both objects are kept for the activity's lifetime and refilled on each save; addProperty on
     * an existing key replaces its value, so a repeated save sends the current field values.
     */
    private JsonObject addressObj = new JsonObject();
    private JsonObject jsonObj = new JsonObject();

    private AutocompleteCityListAdapter cityAdapter;
    private AutocompleteBuildingsListAdapter buildingAdapter;
    private States states;
    private List<String> dataStoreCity = new ArrayList<>();


    /**
     * Initial list handed to streetAdapter; later suggestions arrive through
     * setAddressStreetDataList in addressSearchObserver.
     */
    private List<String> dataStoreStreets = new ArrayList<>();
    private AutocompleteAStreetListAdapter streetAdapter;
    /**
     * Cities in the order of the city spinner entries after its first: spinner position p matches
     * index p - 1 here, the offset used by addressObserver and constructAddressDetails.
     */
    private List<States.StateData> categoriesCity = new ArrayList<>();
    /**
     * Id of the last picked street suggestion, empty until one is picked and kept until another
     * is; sent as kfc_address_id.
     */
    private String itemStreetId = "";
    /**
     * Set only by addressObserver when an address with data arrives; until then the city listener
     * skips its cart checks.
     */
    private Address currentAddress = null;
    private Cart cart = null;
    /**
     * Set by the city listener and both checkbox listeners, and returned to the caller as
     * "is_must_clear_cart" when the address is saved.
     */
    private boolean ifMustClearCart = false;
    private TextView toolbarText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);


        currentAddressId = getIntent().getStringExtra("selected_address_to_change");
        currentAddressIsDefault = getIntent().getBooleanExtra("selected_order_address_change", false);
        isFromCart = getIntent().getBooleanExtra("address_change_from_cart", false);
        // The shared cart; setDefaultListener checks it for null, while the city and edit-mode
        // checkbox listeners read it without a check.
        cart = KFCApplication.getInstance().getCart();

        // Scoped to this activity, so the LiveData observed below survives configuration changes.
        addressViewModel = ViewModelProviders.of(this).get(ChangeAddViewModel.class);
        states = KFCApplication.getInstance().getActualStates();
        Toolbar toolbar = findViewById(R.id.change_address_toolbar);
        toolbarText = findViewById(R.id.change_address_toolbar_title);
        toolbarText.setText(R.string.title_change_address);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run before any code that touches the view fields, including setDefaultListener and
        // the observers.
        initializeViews();



        // check if Add or UptAddress
        if (currentAddressId != null) {
            // In edit mode the address is fetched, and addressObserver fills the form when it
            // arrives. It needs the cities: without loaded states it is fetched after them (below).
            if (states != null && states.getStateData().size() > 0) addressViewModel.fetchAddressId(currentAddressId);
        } else if (!currentAddressIsDefault) {
            setDefaultListener();
        }


        // Registered before the observers, so edits made while filling the form also revalidate.
        addAddressListeners();

        addressViewModel.getAddressResult().observe(this, addressObserver);
        addressViewModel.onAddressSearchResponceSuccess().observe(this, addressSearchObserver);
        addressViewModel.getAddressFormState().observe(this, validatorFormStateObserver);

        cityAdapter = new AutocompleteCityListAdapter(this,R.layout.spinner_custom_item);

        // The states that a BaseFragment loaded fill the city spinner.
        if (states != null && states.getStateData().size() > 0) {
            // Keeps the same list that the application holds, so constructAddressDetails maps
            // spinner positions against it.
            categoriesCity = states.getStateData();

            cityAdapter.addCurrentCityes(categoriesCity);

        } else {
            // No screen has loaded them yet (a login on the product screen): they are loaded here.
            addressViewModel.getStatesResult().observe(this, loaded -> {
                // Assigns categoriesCity and fills the adapter in one step, so both see the same
                // loaded list.
                cityAdapter.addCurrentCityes(categoriesCity = loaded.getStateData());
                if (currentAddressId != null) addressViewModel.fetchAddressId(currentAddressId);
            });
            addressViewModel.getStates();
        }
        textCity.setAdapter(cityAdapter);


        textCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Acts only once an address has loaded, the picked city differs from its stored
                // state and the screen was opened from the cart.
                if (currentAddress != null &&
                        !(currentAddress.getData().getAttributes().getState().StateData().getId().equalsIgnoreCase(cityAdapter.getStateData(i).getId())) &&
                                isFromCart) {
                    // A non-default address just drops the street, which no longer belongs to the
                    // new city; clearing the text also fires the search and validation watchers.
                    if (!currentAddress.getData().getAttributes().getDefault()) {
                        textAddressStreet.setText("");

                    } else if (cart.getAttributes().getItemCount() > 0) {
                        ifMustClearCart = true;
                        showWarningChangeCityMessage(true);
                    } else textAddressStreet.setText("");
                }
                // Once a field has been edited, a city chosen revalidates the form like a text edit.
                if (addressViewModel.getAddressFormState().getValue() != null) addressTextChangedListener.afterTextChanged(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        buildingAdapter = new AutocompleteBuildingsListAdapter(this, R.layout.spinner_custom_item);
        // The building spinner uses this activity's own onItemSelected for colouring and
        // revalidation.
        textBuilding.setOnItemSelectedListener(this);

        streetAdapter = new AutocompleteAStreetListAdapter(this,R.layout.item_autocomplete_dropdown,dataStoreStreets);

        textAddressStreet.setAdapter(streetAdapter);

        textBuilding.setAdapter(buildingAdapter);

        textAddressStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the picked suggestion's id; typing alone never changes it.
                itemStreetId = streetAdapter.getSelectedItem(position).getId();

            }
        });

        // The street field carries two watchers: this one searches, and the one from
        // addAddressListeners validates.
        textAddressStreet.addTextChangedListener(afterTextChangedListener);

        changeAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden again by addressObserver when the add or update reply arrives.
                progressBar.setVisibility(View.VISIBLE);

                if (currentAddressId == null) {
                    addressViewModel.addAddress(constructAddressDetails());
                } else if (isFromCart) {
                    addressViewModel.updateAddress(currentAddressId, constructAddressDetails());
                    // Reuses the launching intent as result data, adding the flag to the extras it
                    // already has.
                    Intent intent = getIntent();
                    intent.putExtra("is_must_clear_cart", ifMustClearCart);
                    setResult(KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE, intent);


                } else {
                    addressViewModel.updateAddress(currentAddressId, constructAddressDetails());

                    // Outside the cart the result is set only when a city change requires clearing
                    // the cart.
                    if (ifMustClearCart) {
                        Intent intent = getIntent();
                        intent.putExtra("is_must_clear_cart", ifMustClearCart);
                        setResult(KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE, intent);
                    }
                }

            }
        });

    }

    /**
     * Only installs the listener when the cart holds items: checking the box while the cart's
     * default address is in a different state from the spinner's selection sets the flag and
     * warns, and any other change resets it.
     */
    private void setDefaultListener() {
        if (cart != null && cart.getAttributes().getItemCount() > 0) {
            defaultAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The cart's default address state, if it has one, is compared with the state at
                    // the spinner's current position.
                    if (isChecked && cart.getAttributes().getDefaultAddress().getAddress() != null && !(cart.getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getId().equalsIgnoreCase(cityAdapter.getStateData(textCity.getSelectedItemPosition()).getId()))) {
                        ifMustClearCart = true;
                        showWarningChangeCityMessage(false);
                    } else {
                        ifMustClearCart = false;
                    }
                }
            });
        }
    }

    /**
     * Shows a single-button warning that the cart's items will be deleted; clearText true (city
     * change) also empties the street on confirm, false (checkbox) only warns.
     */
    private void showWarningChangeCityMessage(boolean clearText) {
        PopDialog popDialog = PopDialog.make().with();
        popDialog.init(this, this)
                .body(R.string.address_warning_cart_delete_items)
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialog, View v) {
                        if (clearText) textAddressStreet.setText("");
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Delegates unchanged, so back closes the screen without saving.
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // The shared home menu is reused with its delete-cart action hidden.
        menu.findItem(R.id.action_delete_cart).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_call) {
            callKfcSupport();
            return true;
        } else if (id == android.R.id.home) {
            // The up arrow closes the screen; the call then still falls through to the superclass
            // and returns its result.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Expects the spinner item layout to contain spinner_custom_item_text; position 0 is drawn
        // gray and every other position black.
        TextView tv = view.findViewById(R.id.spinner_custom_item_text);
        if(i==0){
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }
        // As with the city spinner, revalidates only after the form has been validated once.
        if (addressViewModel.getAddressFormState().getValue() != null) addressTextChangedListener.afterTextChanged(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //initialize views
    private void initializeViews() {
        progressBar = findViewById(R.id.change_address_fragment_loading);
        textName = findViewById(R.id.text_change_address_name);
        textFamily = findViewById(R.id.text_change_address_family);
        textPhone = findViewById(R.id.text_change_address_phone);
        textCity = findViewById(R.id.text_change_address_city_spinner);
        textAddressStreet = findViewById(R.id.text_change_address_street);
        textBuilding = findViewById(R.id.text_change_building_spinner);
        textBuildingNumber = findViewById(R.id.text_change_address_building_number);
        textBlock = findViewById(R.id.text_change_address_building_block);
        textEntrance = findViewById(R.id.text_change_address_building_entrance);
        textFloor = findViewById(R.id.text_change_address_building_floor);
        textApartment = findViewById(R.id.text_change_address_building_apartment);

        // if current Address is Default and User wants to add new Address, its set to Disabled and Checked
        defaultAddressCheckBox = findViewById(R.id.change_address_default_check_box);
        // Adding a new address while the current one is default forces the new one to be saved as
        // default, since the locked box sends "default": true.
        if (currentAddressIsDefault && currentAddressId == null) {
            defaultAddressCheckBox.setChecked(true);
            defaultAddressCheckBox.setEnabled(false);
        }

        changeAddressButton = findViewById(R.id.change_address_save_button);
    }

    // Observe if anything in input fields are changed
    private TextWatcher addressTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any of the nine watched fields triggers this, but only name, family, phone, street
            // and the two spinner texts reach the validator; building number, block, entrance,
            // floor and apartment are not passed.
            addressViewModel.addressDataChanged(textName.getText().toString(),
                    textFamily.getText().toString(),
                    textPhone.getText().toString(),
                    textCity.getSelectedItem().toString(),
                    textAddressStreet.getText().toString(),
                    textBuilding.getSelectedItem().toString());
        }
    };

    private TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Searches with the current street text and the selected city item cast to String.
            addressViewModel.getSearchableAddress(textAddressStreet.getText().toString(), (String) textCity.getSelectedItem());
        }
    };


    /**
     * Handles replies to fetch, add and update alike: a reply with data fills the form, and one
     * without data is a save result shown as dialogs.
     */
    private Observer<Address> addressObserver = new Observer<Address>() {
        @Override
        public void onChanged(final Address address) {
            progressBar.setVisibility(View.GONE);
            if (address == null || address.getData() == null) {
                // A reply whose success flag is null only hides the progress bar.
                if (address != null && address.getSuccess() != null) {
                    if (address.getSuccess()) {
                        PopDialog popDialog = PopDialog.make().with();
                        popDialog.init(ChangeAddressActivity.this, ChangeAddressActivity.this)
                                .body(address.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View v) {
                                        // After a successful add, the address is fetched by the
                                        // new id from the reply; after an edit, by the current id;
                                        // the dialog then closes and the screen goes back.
                                        if (currentAddressId == null) {
                                            addressViewModel.fetchAddressId(String.valueOf(address.getId()));
                                        } else addressViewModel.fetchAddressId(currentAddressId);
                                        dialog.cancel();
                                        onBackPressed();

                                    }
                                }).show();

                    } else {
                        // One dialog is opened per error entry, so several errors stack several
                        // dialogs. A reply without an error list (the generic server error) opens one.
                        for (String errorResponse : address.getErrors() != null ? address.getErrors() : Collections.singletonList("")) {
                            PopDialog popDialog = PopDialog.make().with();
                            popDialog.init(ChangeAddressActivity.this, ChangeAddressActivity.this)
                                    .title(address.getMessage())
                                    .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                                    .body(errorResponse)
                                    .when(new PopDialog.OnPositiveClicked() {

                                        @Override
                                        public void onClicked(DialogInterface dialog, View v) {

                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                    }

                }
                return;
            }
            // fill current Address
            currentAddress = address;
            // Selects the building type matching the stored one, ignoring case; with several
            // matches the last wins, and with none the selection stays as it was.
            for (int i = 0; i < buildingAdapter.getCount(); i++) {
                if (address.getData().getAttributes().getBuildingType() != null &&
                        address.getData().getAttributes().getBuildingType() != null &&
                        (address.getData().getAttributes().getBuildingType()
                                .equalsIgnoreCase(buildingAdapter.getItem(i)))) {
                    textBuilding.setSelection(i);
                }
            }
            textName.setText(address.getData().getAttributes().getFirstName());
            textFamily.setText(address.getData().getAttributes().getLastName());
            // Clears errors that earlier validation may have left on these fields.
            textFamily.setError(null);
            textPhone.setText(address.getData().getAttributes().getPhone());
            textPhone.setError(null);
            // Index i maps to spinner position i + 1; for example a state at categoriesCity index
            // 0 selects position 1.
            for (int i = 0; i < categoriesCity.size(); i++) {
                if ((address.getData().getAttributes().getState().StateData().getId()
                        .equalsIgnoreCase(categoriesCity.get(i).getId()))) {
                    textCity.setSelection(i + 1);
                }
            }
            textAddressStreet.setText(address.getData().getAttributes().getStreet());
            // A missing street number shows as an empty field; otherwise its int value is shown as
            // text.
            if (address.getData().getAttributes().getStreetNumber() == null)
                textBuildingNumber.setText("");
            else
                textBuildingNumber.setText(String.valueOf(address.getData().getAttributes().getStreetNumber().intValue()));
            textBlock.setText(address.getData().getAttributes().getBlockNumber());
            textEntrance.setText(address.getData().getAttributes().getEntrance());
            textFloor.setText(address.getData().getAttributes().getFloor());
            textApartment.setText(address.getData().getAttributes().getApartment());

            defaultAddressCheckBox.setChecked(address.getData().getAttributes().getDefault());
            // A default address stays checked and locked, so it cannot be unset here.
            if (address.getData().getAttributes().getDefault()) {
                defaultAddressCheckBox.setChecked(address.getData().getAttributes().getDefault());
                defaultAddressCheckBox.setEnabled(false);
            }
            if (!address.getData().getAttributes().getDefault()) {
                // Installed after the setChecked calls above, so filling the form does not fire
                // it; with no default address on the cart the flag is always cleared.
                defaultAddressCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (cart.getAttributes().getDefaultAddress().getAddress() == null) {
                            ifMustClearCart = false;
                        } else if (cart.getAttributes().getItemCount() > 0 && isChecked && !(cart.getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getId().equalsIgnoreCase(cityAdapter.getStateData(textCity.getSelectedItemPosition()).getId()))) {
                            ifMustClearCart = true;
                            showWarningChangeCityMessage(false);
                        } else {
                            ifMustClearCart = false;
                        }
                    }
                });

            }
        }
    };

    private Observer<AddressSearch> addressSearchObserver = new Observer<AddressSearch>() {
        @Override
        public void onChanged(AddressSearch addressSearch) {
            // An empty result leaves the previous suggestions in the dropdown.
            if (addressSearch != null && addressSearch.getData().size() > 0) {
                streetAdapter.setAddressStreetDataList(addressSearch.getData());
                streetAdapter.notifyDataSetChanged();
            }
        }
    };

    private Observer<AddressFormState> validatorFormStateObserver = new Observer<AddressFormState>() {
        @Override
        public void onChanged(AddressFormState changeAddFormState) {
            if (changeAddFormState == null) {
                return;
            }
            // Errors below are only set, never cleared here; a field with no error keeps any
            // message set earlier.
            changeAddressButton.setEnabled(changeAddFormState.isDataValid());
            if (changeAddFormState.getAddressNameError() != null) {
                textName.setError(getString(changeAddFormState.getAddressNameError()));
            }
            if (changeAddFormState.getAddressFamilyError() != null) {
                textFamily.setError(getString(changeAddFormState.getAddressFamilyError()));
            }
            if (changeAddFormState.getAddressPhoneError() != null) {
                textPhone.setError(getString(changeAddFormState.getAddressPhoneError()));
            }
            if (changeAddFormState.getAddressStreetError() != null) {
                textAddressStreet.setError(getString(changeAddFormState.getAddressStreetError()));
            }
            if (changeAddFormState.getAddressCityError() != null) {
                // A spinner has no error text of its own, so the selected item's view shows it:
                // the city error replaces that view's text and colour.
                TextView errorText = (TextView) textCity.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(getColor(R.color.colorPrimary));
                errorText.setText(getString(changeAddFormState.getAddressCityError()));
            }
            if (changeAddFormState.getAddressBuildingsError() != null) {
                // The building error is attached to the selected view through setError, leaving
                // its text in place.
                TextView errorText = (TextView) textBuilding.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(getColor(R.color.colorPrimary));
                errorText.setError(getString(changeAddFormState.getAddressBuildingsError()));
            }
        }
    };


    /**
     * All nine text fields share one watcher, so editing any of them revalidates the whole form.
     */
    public void addAddressListeners() {
        textName.addTextChangedListener(addressTextChangedListener);
        textFamily.addTextChangedListener(addressTextChangedListener);
        textPhone.addTextChangedListener(addressTextChangedListener);
        textAddressStreet.addTextChangedListener(addressTextChangedListener);
        textBuildingNumber.addTextChangedListener(addressTextChangedListener);
        textBlock.addTextChangedListener(addressTextChangedListener);
        textEntrance.addTextChangedListener(addressTextChangedListener);
        textFloor.addTextChangedListener(addressTextChangedListener);
        textApartment.addTextChangedListener(addressTextChangedListener);
    }


    /**
     * Builds the body for add and update: every field goes as a string except the boolean
     * "default", all nested under "delivery_address".
     */
    private JsonObject constructAddressDetails() {

        addressObj.addProperty("first_name", textName.getText().toString());
        addressObj.addProperty("last_name", textFamily.getText().toString());
        addressObj.addProperty("phone", textPhone.getText().toString());
        addressObj.addProperty("street", textAddressStreet.getText().toString());
        addressObj.addProperty("street_number", textBuildingNumber.getText().toString());
        addressObj.addProperty("building_type", textBuilding.getSelectedItem().toString());
        addressObj.addProperty("block_number", textBlock.getText().toString());
        addressObj.addProperty("entrance", textEntrance.getText().toString());
        addressObj.addProperty("floor", textFloor.getText().toString());
        addressObj.addProperty("apartment", textApartment.getText().toString());
        addressObj.addProperty("default", defaultAddressCheckBox.isChecked());
        // Spinner position p reads categoriesCity index p - 1; for example position 3 sends the id
        // at index 2, so a city at position 1 or above must be selected.
        addressObj.addProperty("state_id", categoriesCity.get(textCity.getSelectedItemPosition() - 1).getId());
        addressObj.addProperty("kfc_address_id", itemStreetId);

        jsonObj.add("delivery_address", addressObj);
        // Logs the whole body, including name and phone, at info level.
        Log.i(TAG, "constructAddressDetails: " + jsonObj.toString());
        return jsonObj;

    }




}
