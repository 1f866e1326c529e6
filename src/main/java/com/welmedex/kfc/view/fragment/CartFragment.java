/*
 * Shows the signed-in user's cart and drives checkout from it. onCreate gets a CartViewModel
 * scoped to the host activity and builds the click listeners, onResume asks for the cart, and
 * onCreateView binds the views and observes the view model's cart, invoice and promo code
 * LiveData. The one cart observer has three jobs: it stores the cart in currentCart, routes
 * checkout outcomes (responses carrying a message or success flag) to showMessage, and otherwise
 * redraws the list, totals, address and coupon state, or leaves for the menu when the cart is
 * empty. Checkout disables its button, lets the user pick a payment method in a dialog, and sends
 * either a built order payload or a bare request. Ticking the invoice box hooks the form fields to
 * the view model's validation, whose state enables or disables checkout.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonObject;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.CartCellRecyclerViewAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.Cart;
import com.welmedex.kfc.model.CartResponce;
import com.welmedex.kfc.model.CartResult;
import com.welmedex.kfc.model.Invoice;
import com.welmedex.kfc.model.InvoiceFormState;
import com.welmedex.kfc.model.PromoCode;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.view.activity.OrderStatusActivity;
import com.welmedex.kfc.view.activity.PaymentActivity;
import com.welmedex.kfc.viewmodel.CartViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Implementing the adapter's listener sends quantity and delete taps from cart rows through this
 * fragment, so each request passes the same currentCart and login checks before it reaches the
 * view model.
 */
public class CartFragment extends BaseFragment implements CartCellRecyclerViewAdapter.OnItemClickInteractionsListener {

    // Constants
    private final static String UNKNOWN_INCENTIVE_CODE = "unknown_incentive_code";
    private static final String TAG = CartFragment.class.getSimpleName();

    /**
     * Null until the first cart response, then replaced by every non-null response. Some listeners
     * check it for null, but showPayMethodDialog, setDeliveryTimeText and constructOrderDetails
     * read it directly, so they must only run after a response that carried a cart.
     */
    private Cart currentCart = null;
    /**
     * Assigned only when a response has at least one product, so it can hold an older cart after
     * an empty or message-only response.
     */
    private CartResponce cartContents;

    private ProgressBar progressBar;
    private CheckBox addInvoiceCheckBox;
    private CheckBox invoiceCompanyDDS;
    private CheckBox utensilsCheckbox;
    private ConstraintLayout fullContainer, emptyContainer, discountContainer, enterPromoCodeLayout;
    private ConstraintLayout invoiceDataContainer, noLoggedContainer;
    private TextInputEditText cartDeliveryAddress, cartOrderComment, invoiceCompanyName, invoiceCompanyEIK, invoiceCompanyAddress, invoiceCompanyCity, invoiceCompanyMOL;
    private TextView textToChangeAddress, middlePriceSum, totalPriceSum, deliveryPriceSum, discountText;
    private TextView textPromoCodeNumber, enterPromoCodeButton, freeDeliveryText, deliveryTimeText;
    private AppCompatButton checkoutButton;
    private RecyclerView cartRecyclerView;

    /**
     * The three listeners are built once in onCreate, which runs before onCreateView, so they are
     * non-null when onCreateView attaches them to fresh views.
     */
    private View.OnClickListener checkoutButtonListener;
    private View.OnClickListener changeAddressListener;
    private View.OnClickListener enterPromoCodeListener;

    /**
     * Reloaded from currentCart each time the payment dialog opens. Its indexes match payMethods,
     * which is what lets a dialog position pick the right entry.
     */
    private List<Cart.PaymentData> paymentMethods;

    /**
     * Both payload objects are replaced on each constructOrderDetails call; jsonObj is the outer
     * body holding "order" and an optional "city".
     */
    private JsonObject orderObj = new JsonObject();
    private JsonObject jsonObj = new JsonObject();

    /**
     * Set to the first payment method when the dialog opens, then to whatever the user picks;
     * constructOrderDetails sends its id.
     */
    private Cart.PaymentData paymentData = null;

    /**
     * Because it is scoped to the activity, this view model outlives the fragment's view, and
     * fragments of the same activity share it. A LiveData value set earlier is still there when a
     * new view starts observing.
     */
    private CartViewModel cartViewModel;
    private CartCellRecyclerViewAdapter cartAdapter;

    // Invoice data
    private InvoiceFormState invoiceFormState;

    /**
     * Sent as "product_id" when the utensils checkbox adds the item.
     */
    private final String utensilsProductId = "3456";
    /**
     * Follows the user's taps on the utensils checkbox.
     */
    boolean utensilsInCart = false;

    /**
     * Takes no arguments; the cart itself is loaded from the view model on resume.
     */
    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Display labels for the payment dialog, kept in the same order as paymentMethods.
     */
    private List<String> payMethods = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once per fragment instance, before checkout later reads getFCMUserToken in
        // isOrderHasDetails and constructOrderDetails.
        setFCMUserToken();
        cartViewModel  = new ViewModelProvider(getActivity()).get(CartViewModel.class);
        // Created once per fragment instance and kept across view recreation; the cart observer
        // re-attaches it to each new RecyclerView.
        cartAdapter = new CartCellRecyclerViewAdapter(getContext());


        checkoutButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the dialog shows, so a second tap cannot open a second dialog.
                // It is enabled again by Cancel, by the error dialog's OK, or by the invoice
                // validation.
                checkoutButton.setEnabled(false);
                showPayMethodDialog();
            }
        };

        changeAddressListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a saved default address, that address's id opens the change screen for
                // editing; without one, the single-argument form opens it. Nothing happens while
                // currentCart is null.
                if (currentCart != null && currentCart.getAttributes().getDefaultAddress().getAddress() != null){
                    navigateToChangeAddressScreen(true, currentCart.getAttributes().getDefaultAddress().getAddress().getId(), true);
                } else if (currentCart != null && currentCart.getAttributes().getDefaultAddress().getAddress() == null){
                    navigateToChangeAddressScreen(true);
                }
            }
        };

        enterPromoCodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon label's visibility serves as the toggle, and the cart observer sets
                // it: visible means a coupon is applied, so the tap removes it; hidden means the
                // talon choice dialog opens.
                if (textPromoCodeNumber.getVisibility() == View.VISIBLE) {
                    cartViewModel.removePromoCodeFromCart(KFCApplication.getInstance().getLoginResult().getAuthToken());
                } else {
                    setEnterTalonCode();
                }
            }
        };

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the cart again on every resume, so the screen also refreshes after the user
        // returns from another activity.
        cartViewModel.getCartRequest(KFCApplication.getInstance().getLoginResult().getAuthToken());
       // Clearing the flag lets the no-delivery popup appear once more after each resume.
       deliveryTextShown = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Every view field must be assigned before any observer callback or listener below can
        // touch it.
        initializeViews(view);
        initializeInvoiceView(view);

        // Tied to the view's lifecycle, so the observer goes away with the view and is added again
        // when onCreateView runs next. The same LiveData carries both cart contents and checkout
        // outcomes.
        cartViewModel.getCartResponce().observe(getViewLifecycleOwner(), new Observer<CartResponce>() {
            @Override
            public void onChanged(CartResponce cartResponce) {
                // Hidden on every delivery, null included; this is what ends the spinner started
                // by quantity changes and checkout.
                progressBar.setVisibility(View.GONE);


                if (cartResponce != null) {
                    // Updated before the login and message checks, so listeners see the newest
                    // cart even when nothing is redrawn.
                    currentCart = cartResponce.getCart();

                    if (KFCApplication.getInstance().getLoginResult().isSuccess() ) {

                        // A response with a message or a success flag is handled as a result
                        // dialog or navigation; the list and totals keep what they showed before.
                        if (checkForMessage(cartResponce)) {
                            showMessage(cartResponce);
                        } else {
                            // Only a cart with at least one product fills the screen; a null cart
                            // or an empty product list goes to the empty branch.
                            if (cartResponce.getCart() != null && cartResponce.getCart().getAttributes().getLineItems().getProducts().size() > 0) {
                                emptyContainer.setVisibility(View.GONE);
                                fullContainer.setVisibility(View.VISIBLE);

                                cartAdapter.setCartProductItems(cartResponce.getCart().getAttributes().getLineItems().getProducts());
                                cartAdapter.addInteractionListener(CartFragment.this);
                                cartContents = cartResponce;

                                // Any product whose Locale.ROOT lower-cased name contains "прибор"
                                // marks utensils as present. setChecked does not fire the
                                // checkbox's OnClickListener, so this sync never triggers an add
                                // or remove request.
                                boolean utensilsInCart = false;
                                for (Cart.Product product : cartContents.getCart().getAttributes().getLineItems().getProducts()) {
                                    String productName = product.getProductAttributes().getName().toLowerCase(Locale.ROOT);
                                    if (productName.contains("прибор")) {
                                        utensilsInCart = true;
                                    }
                                }
                                utensilsCheckbox.setChecked(utensilsInCart);
                                cartRecyclerView.setAdapter(cartAdapter);
                                // Reads currentCart, which was assigned above from this same
                                // response.
                                setDeliveryTimeText();

                                // A null coupon code shows the "set" text and hides the code; any
                                // other value shows the "remove" text, the code and the
                                // highlighted background, which the promo button listener then
                                // reads as the applied state.
                                if (currentCart.getAttributes().getNavCouponCode() == null) {
                                    enterPromoCodeButton.setText(R.string.set_promo_code_text);
                                    textPromoCodeNumber.setVisibility(View.GONE);
                                    enterPromoCodeLayout.setBackground(null);
                                } else {
                                    enterPromoCodeButton.setText(R.string.remove_promo_code_text);
                                    textPromoCodeNumber.setVisibility(View.VISIBLE);
                                    textPromoCodeNumber.setText(currentCart.getAttributes().getNavCouponCode());
                                    enterPromoCodeLayout.setBackground(getActivity().getDrawable(R.drawable.promo_code_background_button));
                                }

                                String priceText = constructPriceToCorrectString(cartResponce.getCart().getAttributes().getItemTotal());
                                middlePriceSum.setText(priceText);

                                priceText = constructPriceToCorrectString(cartResponce.getCart().getAttributes().getShipmentTotal());
                                deliveryPriceSum.setText(priceText);

                                // The discount row hides only when the adjustment is null or
                                // exactly "0.0" in any letter case; a value such as "0" or "0.00"
                                // fails that text check and still shows the row.
                                if (cartResponce.getCart().getAttributes().getAdjustmentTotal() != null && !cartResponce.getCart().getAttributes().getAdjustmentTotal().equalsIgnoreCase("0.0")) {
                                    priceText = constructPriceToCorrectString(cartResponce.getCart().getAttributes().getAdjustmentTotal());
                                    discountContainer.setVisibility(View.VISIBLE);
                                    discountText.setText(priceText);
                                } else {
                                    discountContainer.setVisibility(View.GONE);
                                }

                                priceText = constructPriceToCorrectString(cartResponce.getCart().getAttributes().getTotal());
                                totalPriceSum.setText(priceText);

                                // The free-delivery line shows only when the server sends a
                                // threshold, formatted into the string resource.
                                if (cartResponce.getCart().getAttributes().getFreeDelivery() != null) {
                                    priceText = getString(R.string.free_delivery_text_string, constructPriceToCorrectString(cartResponce.getCart().getAttributes().getFreeDelivery()));
                                    freeDeliveryText.setVisibility(View.VISIBLE);
                                    freeDeliveryText.setText(priceText);
                                } else {
                                    freeDeliveryText.setVisibility(View.GONE);
                                }

                                // Builds "<state name>, <street> <number>" from the default
                                // address, or clears the field when there is none.
                                if (cartResponce.getCart().getAttributes().getDefaultAddress().getAddress() != null) {
                                    priceText = cartResponce.getCart().getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getStateAttributes().getName()
                                            + ", " + cartResponce.getCart().getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getStreet() + " " + cartResponce.getCart().getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getInfoNumber();
                                    cartDeliveryAddress.setText(priceText);
                                } else {
                                    cartDeliveryAddress.setText("");
                                }
                            } else {
                                ((HomeActivity) getActivity()).redirectToMenu(1);
                                // An empty cart first asks the host activity (cast to
                                // HomeActivity, so this fragment must be hosted there) to switch
                                // to the menu, then shows the empty container.
                                fullContainer.setVisibility(View.GONE);
                                emptyContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Without a successful login, both the full and the empty containers are
                        // hidden.
                        emptyContainer.setVisibility(View.GONE);
                        fullContainer.setVisibility(View.GONE);

                    }
                }
            }
        });

        // Visibility and availability
        addInvoiceCheckBox.setChecked(false);

        // Setup click listeners
        textToChangeAddress.setOnClickListener(changeAddressListener);
        // The invoice box was unchecked before its listener was attached, so that reset triggers
        // no callback. From here on, any setChecked that changes the state, including the one in
        // onInvoiceSuccessObserver, runs the listener below.
        enterPromoCodeButton.setOnClickListener(enterPromoCodeListener);

        // Setup Invoice Check Listener
        addInvoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the form, observes the validation state and attaches the
                // text watchers. Unchecking hides the form, removes the same observer instance and
                // the watchers, and re-enables checkout.
                if (isChecked) {
                    invoiceDataContainer.setVisibility(View.VISIBLE);
                    cartViewModel.getInvoiceFormState().observe(getViewLifecycleOwner(), invoiceFormStateObserver);
                    addInvoiceListeners();
                } else {
                    invoiceDataContainer.setVisibility(View.GONE);
                    cartViewModel.getInvoiceFormState().removeObserver(invoiceFormStateObserver);
                    removeInvoiceListeners();
                }
            }
        });

        // Asks for the saved invoice data each time the view is created; onInvoiceSuccessObserver
        // fills the form from it.
        cartViewModel.getInvoices();
        cartViewModel.onInvoiceResponceSuccess().observe(getViewLifecycleOwner(), onInvoiceSuccessObserver);

        cartViewModel.getPromoCodeResponce().observe(getViewLifecycleOwner(), promoCodeObserver);

        checkoutButton.setOnClickListener(checkoutButtonListener);

        // getIncentiveCode returns the sentinel when nothing usable is stored. Only a real,
        // unexpired code is sent as a promo code, and its result arrives through
        // promoCodeObserver.
        String incentiveCode = getIncentiveCode();
        if (!incentiveCode.contains(UNKNOWN_INCENTIVE_CODE)) {
            applyIncentiveCode(incentiveCode);
        }
        // Registered last, so the cart observer and the other listeners exist before the user can
        // tap utensils.
        setupUtensilsCheckbox();
        return view;
    }

    /**
     * Uses a click listener and not a checked-change listener, so only user taps send add or
     * remove requests.
     */
    private void setupUtensilsCheckbox() {
        utensilsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // When onClick runs, the CheckBox has already toggled, so isChecked is the new
                // state the user asked for.
                if (checkBox.isChecked()) {
                    // Add utensils to cart
                    addUtensilsToCart();
                    utensilsInCart = true;
                } else {

                    // Remove utensils from cart
                    removeUtensilsFromCart();
                    utensilsInCart = false;
                }
            }

            // Reads the view model's latest cart response and returns without a request if any
            // line already matches "прибор", so utensils are not added twice.
            private void addUtensilsToCart() {

                JsonObject object = new JsonObject();
                object.addProperty("product_id", utensilsProductId);

                CartResponce cartResponce = cartViewModel.getCartResponce().getValue();
                List<Cart.Product> products = cartResponce.getCart().getAttributes().getLineItems().getProducts();

                for (Cart.Product product : products) {
                    String productName = product.getProductAttributes().getName().toLowerCase(Locale.ROOT);
                    if (productName.contains("прибор")) {
                        return;
                    }
                }

                cartViewModel.addProductToCart(KFCApplication.getInstance().getLoginResult().getAuthToken(), object);

                // After the add result arrives, the cart is fetched again so the list and totals
                // include the new line. One observer, bound to the view, serves every later add.
                if (!cartViewModel.getCartResult().hasObservers()) {
                    cartViewModel.getCartResult().observe(getViewLifecycleOwner(), new Observer<CartResult>() {
                        @Override
                        public void onChanged(CartResult cartResult) {
                            cartViewModel.getCartRequest(KFCApplication.getInstance().getLoginResult().getAuthToken());
                            // Asks the list's parent to bring the RecyclerView into view after the
                            // refresh is requested.
                            cartRecyclerView.getParent().requestChildFocus(cartRecyclerView, cartRecyclerView);
                        }
                    });
                }
            }

            // Sends a delete with the line's id for each matching product, so several matching
            // lines each get a request. Each one goes through onDeleteItemClick and its
            // currentCart and login checks.
            private void removeUtensilsFromCart() {
                CartResponce cartResponce = cartViewModel.getCartResponce().getValue();
                List<Cart.Product> products = cartResponce.getCart().getAttributes().getLineItems().getProducts();

                for (Cart.Product product : products) {
                    String productName = product.getProductAttributes().getName().toLowerCase(Locale.ROOT);
                    if (productName.contains("прибор")) {
                        JsonObject obj = new JsonObject();
                        obj.addProperty("id", product.getId());
                        onDeleteItemClick(obj);
                    }
                }
            }
        });
    }
    /**
     * False after each onResume and set true when the no-delivery popup shows, which limits the
     * popup to once per resume.
     */
    private boolean deliveryTextShown;

    private void setDeliveryTimeText() {
        // The black text and normal border are set on every call, so a later response with a
        // nonzero time undoes the red styling of an earlier zero.
        String deliveryText = getString(R.string.delivery_time, currentCart.getAttributes().getDeliveryTime());
        deliveryTimeText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.text_view_dashed_border));
        deliveryTimeText.setTextColor(Color.BLACK);
        // A delivery time of 0 means no delivery. The popup, with the red text and border, is
        // shown only once until onResume clears deliveryTextShown; other responses get the plain
        // black text and border.
        if (currentCart.getAttributes().getDeliveryTime() == 0 && !deliveryTextShown) {
            deliveryTextShown = true;
            deliveryText = getString(R.string.no_delivery);
            PopDialog.make().with()
                    .init(getContext(), getActivity())
                    .body(deliveryText)
                    .when(new PopDialog.OnPositiveClicked() {
                        @Override
                        public void onClicked(DialogInterface dialogInterface, View v) {
                            dialogInterface.dismiss();
                        }
                    }).show();
            deliveryTimeText.setTextColor(Color.RED);
            deliveryTimeText.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.text_view_dashed_border_red));
        }
        // Set after the branch, so it shows either the formatted time or the no-delivery text
        // chosen above.
        deliveryTimeText.setText(deliveryText);
    }

    /**
     * Acquire the kfc shared preferences and get the stored incentive code.
     *
     * @return the incentive code, or UNKNOWN_INCENTIVE_CODE if it is not set, its expire date
     * cannot be parsed or it has expired.
     */
    private String getIncentiveCode() {
        // Reads the app's private preferences file, where the incentive code and its expire date
        // are stored under separate keys.
        SharedPreferences sharedPreferences = requireContext()
                .getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE);

        if (sharedPreferences == null) {
            return UNKNOWN_INCENTIVE_CODE;
        }

        if (!sharedPreferences.contains("prefs_kfc_incentive_code")) {
            return UNKNOWN_INCENTIVE_CODE;
        }

        String code = sharedPreferences.getString("prefs_kfc_incentive_code", UNKNOWN_INCENTIVE_CODE);
        // A missing expire date comes back as the sentinel text, which fails to parse and so makes
        // the method return the sentinel.
        String expDate = sharedPreferences.getString("prefs_kfc_incentive_code_expire_date", UNKNOWN_INCENTIVE_CODE);

        // Starts as expired, and only a successful parse can change that.
        boolean codeExpired = true;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date date = dateFormat.parse(expDate);
            Date today = new Date();

            // A date parsed as "yyyy-MM-dd" is midnight at the start of that day in the default
            // time zone, so the code already counts as expired at any moment during its expire
            // day.
            codeExpired = today.after(date);
        } catch (Exception e) {
            return UNKNOWN_INCENTIVE_CODE;
        }


        if (codeExpired) {
            return UNKNOWN_INCENTIVE_CODE;
        }

        return code;
    }

    /**
     * Uses the same view model call as a code typed by hand, so its success or error dialog comes
     * from promoCodeObserver.
     */
    private void applyIncentiveCode(String incentiveCode) {
        cartViewModel.enterPromoCode(KFCApplication.getInstance().getLoginResult().getAuthToken(), incentiveCode);
    }

    /**
     * One shared watcher for all five invoice fields. After any edit it sends the current text of
     * every field to invoiceDataChanged, whose InvoiceFormState reaches invoiceFormStateObserver.
     * The VAT checkbox is not part of this validation.
     */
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
            cartViewModel.invoiceDataChanged(invoiceCompanyName.getText().toString(), invoiceCompanyEIK.getText().toString(),
                    invoiceCompanyAddress.getText().toString(), invoiceCompanyCity.getText().toString(), invoiceCompanyMOL.getText().toString());
        }
    };

    /**
     * Detaches the shared watcher from all five fields and enables checkout again, since an
     * invoice is no longer needed.
     */
    private void removeInvoiceListeners() {
        invoiceCompanyName.removeTextChangedListener(afterTextChangedListener);
        invoiceCompanyEIK.removeTextChangedListener(afterTextChangedListener);
        invoiceCompanyAddress.removeTextChangedListener(afterTextChangedListener);
        invoiceCompanyCity.removeTextChangedListener(afterTextChangedListener);
        invoiceCompanyMOL.removeTextChangedListener(afterTextChangedListener);

        checkoutButton.setEnabled(true);
    }

    /**
     * Checkout stays disabled until a validation result marks the data valid.
     */
    private void addInvoiceListeners() {
        checkoutButton.setEnabled(false);
        invoiceCompanyName.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyEIK.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyAddress.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyCity.addTextChangedListener(afterTextChangedListener);
        invoiceCompanyMOL.addTextChangedListener(afterTextChangedListener);

        // Setting each field to its own text fires afterTextChanged, so fields that are already
        // filled, such as saved invoice data, are validated at once instead of waiting for an
        // edit.
        invoiceCompanyName.setText(invoiceCompanyName.getText().toString());
        invoiceCompanyEIK.setText(invoiceCompanyEIK.getText().toString());
        invoiceCompanyAddress.setText(invoiceCompanyAddress.getText().toString());
        invoiceCompanyCity.setText(invoiceCompanyCity.getText().toString());
        invoiceCompanyMOL.setText(invoiceCompanyMOL.getText().toString());

    }

    /**
     * Checkout is enabled exactly when the state says the data is valid. Each field's error
     * resource is shown only when that error is non-null.
     */
    private Observer<InvoiceFormState> invoiceFormStateObserver = new Observer<InvoiceFormState>() {
        @Override
        public void onChanged(@Nullable InvoiceFormState invoiceFormState) {
            if (invoiceFormState == null) {
                return;
            }

            // Enable checkout button only for valid data
            checkoutButton.setEnabled(invoiceFormState.isDataValid());

            // Show form validation errors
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

    /**
     * A saved invoice with a non-null id fills the form and checks the box, which through its
     * listener starts validation and attaches the watchers. Without an id, the form is hidden and
     * the box unchecked.
     */
    private Observer<Invoice> onInvoiceSuccessObserver = new Observer<Invoice>() {
        @Override
        public void onChanged(Invoice invoice) {
            progressBar.setVisibility(View.GONE);

            if (invoice.getData().getId() != null) {
                invoiceDataContainer.setVisibility(View.VISIBLE);

                invoiceCompanyName.setText(invoice.getData().getAttributes().getCompanyName());
                invoiceCompanyEIK.setText(invoice.getData().getAttributes().getNsn());
                invoiceCompanyAddress.setText(invoice.getData().getAttributes().getAddress());
                invoiceCompanyCity.setText(invoice.getData().getAttributes().getCity());
                // The VAT checkbox takes the saved registration flag; it does not take part in
                // validation and is read only when the order is built.
                invoiceCompanyDDS.setChecked(invoice.getData().getAttributes().getVatRegistration());
                invoiceCompanyMOL.setText(invoice.getData().getAttributes().getMol());

                addInvoiceCheckBox.setChecked(true);
            } else {
                invoiceDataContainer.setVisibility(View.GONE);
                addInvoiceCheckBox.setChecked(false);
            }
        }
    };

    /**
     * Null values are ignored. Otherwise the success flag chooses between a plain dialog and an
     * error dialog with a red title, and both show the server's message.
     */
    private Observer<PromoCode> promoCodeObserver = new Observer<PromoCode>() {
        @Override
        public void onChanged(PromoCode promoCode) {
            if (promoCode != null) {
                if (promoCode.getSuccess()) {

                    PopDialog.make().with()
                            .init(getContext(), getActivity())
                            .body(promoCode.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialogInterface, View v) {
                                    // Called from OK on either dialog, before it is dismissed.
                                    cartViewModel.removePromoCodeResponce();
                                    dialogInterface.dismiss();
                                }
                            }).show();
                } else {
                    PopDialog.make().with()
                            .init(getContext(), getActivity())
                            .title(R.string.pop_up_error_title)
                            .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                            .body(promoCode.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialogInterface, View v) {
                                    cartViewModel.removePromoCodeResponce();
                                    dialogInterface.dismiss();
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * Only looks up views and gives the list a vertical LinearLayoutManager; no data is bound
     * here.
     */
    private void initializeViews(@NonNull View view) {

        fullContainer = view.findViewById(R.id.layout_cart_full_container);
        emptyContainer = view.findViewById(R.id.layout_cart_empty_container);

        cartRecyclerView = view.findViewById(R.id.list_cart_recycler_view);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        middlePriceSum = view.findViewById(R.id.middle_cart_price);
        deliveryPriceSum = view.findViewById(R.id.delivery_cart_price);
        enterPromoCodeLayout = view.findViewById(R.id.enter_promo_code_layout);
        enterPromoCodeButton = view.findViewById(R.id.enter_promo_code);
        textPromoCodeNumber = view.findViewById(R.id.text_promo_code_number);
        deliveryTimeText = view.findViewById(R.id.text_delivery_time);

        totalPriceSum = view.findViewById(R.id.total_cart_price);
        discountContainer = view.findViewById(R.id.cart_discount_layout);
        cartDeliveryAddress = view.findViewById(R.id.cart_delivery_address);
        invoiceDataContainer = view.findViewById(R.id.cart_input_invoice_data);
        addInvoiceCheckBox = view.findViewById(R.id.cart_invoice_checkbox);
        textToChangeAddress = view.findViewById(R.id.text_cart_change_address);
        discountText = view.findViewById(R.id.delivery_cart_discount_price);
        cartOrderComment = view.findViewById(R.id.cart_delivery_comment);
        freeDeliveryText = view.findViewById(R.id.cart_free_delivery);

        checkoutButton = view.findViewById(R.id.cart_checkout_order_button);
        progressBar = view.findViewById(R.id.cart_fragment_loading);

        utensilsCheckbox = view.findViewById(R.id.add_utensils_checkbox);

    }

    /**
     * The invoice fields are kept apart because the watchers, the validation and
     * constructOrderDetails all read them.
     */
    private void initializeInvoiceView(@NonNull View view) {

        invoiceCompanyName = view.findViewById(R.id.cart_invoice_company_name);
        invoiceCompanyEIK = view.findViewById(R.id.cart_invoice_company_eik);
        invoiceCompanyAddress = view.findViewById(R.id.cart_invoice_company_address);
        invoiceCompanyCity = view.findViewById(R.id.cart_invoice_company_city);
        invoiceCompanyDDS = view.findViewById(R.id.cart_invoice_company_dds);
        invoiceCompanyMOL = view.findViewById(R.id.cart_invoice_company_mol);
    }

    private void changeQuantity(int quantity) {

        if (currentCart != null && KFCApplication.getInstance().getLoginResult().isSuccess()) {
            JsonObject json = new JsonObject();
            json.addProperty("id", utensilsProductId);
            json.addProperty("quantity", quantity);

            cartViewModel.addItemQuantity(KFCApplication.getInstance().getLoginResult().getAuthToken(), json);
        }
    }

    /**
     * The adapter's JSON is passed through unchanged. The spinner shown here is hidden by the cart
     * observer on the next cart response.
     */
    @Override
    public void onInteractQuantityClick(JsonObject obj) {
        if (currentCart != null && KFCApplication.getInstance().getLoginResult().isSuccess()){
            progressBar.setVisibility(View.VISIBLE);
            cartViewModel.addItemQuantity(KFCApplication.getInstance().getLoginResult().getAuthToken(), obj);
        }
    }
    /**
     * Also used by removeUtensilsFromCart; unlike quantity changes, it shows no spinner.
     */
    @Override
    public void onDeleteItemClick(JsonObject obj) {
        if (currentCart != null && KFCApplication.getInstance().getLoginResult().isSuccess()){
            cartViewModel.removeCartItem(KFCApplication.getInstance().getLoginResult().getAuthToken(), obj);
        }
    }

    /**
     * Builds labels from the cart's payment methods and breaks a name before its first "(": "Card
     * (online)" becomes "Card " and "(online)" on two lines. Names without "(" stay as they are.
     */
    private void showPayMethodDialog(){

        paymentMethods = currentCart.getAttributes().getPaymentMethods().getData();
        // Preselecting the first entry matches checked item 0 in setSingleChoiceItems, so OK
        // without a tap still uses the first method.
        paymentData = paymentMethods.get(0);
        payMethods.clear();
        for(int i = 0; i < paymentMethods.size(); i++){
            if (paymentMethods.get(i).getAttributes().getName().contains("(")){
                String before = paymentMethods.get(i).getAttributes().getName();
                String endPart = before.substring(before.indexOf("("));
                String startPart = before.substring(0, before.indexOf("("));
                payMethods.add(startPart + "\n" + endPart);
            } else {
                payMethods.add(paymentMethods.get(i).getAttributes().getName());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the back key cannot dismiss it and leave checkout disabled: only OK
        // or Cancel close it, and Cancel re-enables the button.
        builder.setTitle("Изберете метод на плащане!")
                .setCancelable(false)
                .setSingleChoiceItems(payMethods.toArray(new String[payMethods.size()]),
                        0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The list position maps straight into paymentMethods because
                                // payMethods was built in the same order.
                                paymentData = paymentMethods.get(i);
                            }
                        })
                // Set the action buttons
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        progressBar.setVisibility(View.VISIBLE);
                        // paymentData was assigned from the list when the dialog opened, so
                        // isOrderHasDetails's last check sees it whenever that entry is non-null.
                        // The result then arrives through the cart observer and showMessage.
                        if (isOrderHasDetails()) {
                            cartViewModel.checkoutOrder(KFCApplication.getInstance().getLoginResult().getAuthToken(), constructOrderDetails());
                        } else {
                            cartViewModel.checkoutOrder(KFCApplication.getInstance().getLoginResult().getAuthToken());
                        }
                    }
                })
                .setNegativeButton("Откажи", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        checkoutButton.setEnabled(true);
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Produces {"order": {payment_method_id, optional comment, invoice fields, device_token},
     * optional "city"}, with each field read from the views when it is called.
     */
    private JsonObject constructOrderDetails() {
        // Each checkout starts from empty objects, so no detail of an earlier attempt is sent again.
        orderObj = new JsonObject();
        jsonObj = new JsonObject();
        orderObj.addProperty("payment_method_id", paymentData.getId());

        if (!cartOrderComment.getText().toString().isEmpty()) {
            orderObj.addProperty("comment", cartOrderComment.getText().toString());
        }

        // Whether invoice fields are added depends on the checkbox; when they are, all six are
        // copied from the form as the user left it.
        if (cartViewModel.getInvoiceFormState() != null && addInvoiceCheckBox.isChecked()) {
            orderObj.addProperty("invoice", true);
            orderObj.addProperty("company_name", invoiceCompanyName.getText().toString());
            orderObj.addProperty("nsn", invoiceCompanyEIK.getText().toString());
            orderObj.addProperty("address", invoiceCompanyAddress.getText().toString());
            orderObj.addProperty("city", Objects.requireNonNull(invoiceCompanyCity.getText()).toString());
            orderObj.addProperty("vat_registration", invoiceCompanyDDS.isChecked());
            orderObj.addProperty("mol", invoiceCompanyMOL.getText().toString());
        }

        // The device token is sent only when BaseFragment holds a non-empty one.
        if (!getFCMUserToken().isEmpty()) {
            orderObj.addProperty("device_token", getFCMUserToken());
        }

        jsonObj.add("order", orderObj);

        // The top-level "city" key is added only when the cart has a default address; it holds
        // that address's state name mapped through getCurrentCity.
        if (currentCart.getAttributes().getDefaultAddress().getAddress() != null){

            String city = currentCart.getAttributes().getDefaultAddress().getAddress().getAddressAttributes().getState().getStateData().getStateAttributes().getName();
            city = getCurrentCity(city);

            jsonObj.addProperty("city", city);
        }

        return jsonObj;

    }

    /**
     * Maps three Cyrillic city names to lower-case Latin keys: "София" gives "sofia". Any other
     * name gives an empty string, which is still sent.
     */
    private String getCurrentCity(String city) {

        String desiredCity = "";

        switch (city){
            case "Бургас":
                desiredCity = "burgas";
                break;
            case "Пловдив":
                desiredCity = "plovdiv";
                break;
            case "София":
                desiredCity = "sofia";
                break;
        }

        return desiredCity;
    }

    /**
     * Returns true as soon as one detail is present: a comment, a checked invoice box with a
     * company name, a device token, or a chosen payment method.
     */
    private boolean isOrderHasDetails() {
        if (!cartOrderComment.getText().toString().isEmpty()) {
            return true;
        }

        if (addInvoiceCheckBox.isChecked() && !invoiceCompanyName.getText().toString().isEmpty()) {
            return true;
        }

        if (!getFCMUserToken().isEmpty()) {
            return true;
        }

        if (paymentData != null) {
            return true;
        }

        return false;
    }

    /**
     * A response with neither a message nor a success flag counts as plain cart content for the
     * observer.
     */
    private boolean checkForMessage(CartResponce cartResponce) {
        return cartResponce.getMessage() != null || cartResponce.getSuccess() != null;
    }

    /**
     * Does nothing when success is null. On success, a payment URL opens PaymentActivity with the
     * URL, order id and optional body; without one, a dialog that cannot be cancelled opens
     * OrderStatusActivity on OK. On failure, an error dialog's OK fetches the cart again and
     * re-enables checkout.
     */
    public void showMessage(CartResponce cartResponce) {
        if (cartResponce.getSuccess() != null) {
            if (cartResponce.getSuccess()) {

                if (cartResponce.getPaymentUrl() != null) {
                    Intent intent = new Intent(getContext(), PaymentActivity.class);
                    intent.putExtra("redirect_to_payment_url", cartResponce.getPaymentUrl());
                    intent.putExtra("selected_order_item", cartResponce.getOrderId());

                    if (cartResponce.getPaymentBody() != null) {
                        intent.putExtra("PAYMENT_BODY", cartResponce.getPaymentBody());
                    }
                    // Called before the payment screen starts, alongside the redirect that leaves
                    // this screen.
                    cartViewModel.resetCartMessage();
                    getContext().startActivity(intent);

                } else {
                    PopDialog.make().with()
                            .init(getContext(), getActivity())
                            .body(cartResponce.getMessage())
                            .when(new PopDialog.OnPositiveClicked() {
                                @Override
                                public void onClicked(DialogInterface dialogInterface, View v) {
                                    Intent intent = new Intent(getContext(), OrderStatusActivity.class);
                                    intent.putExtra("selected_order_item", cartResponce.getOrderId());
                                    intent.putExtra("ONESIGNAL_SURVEY", true);
                                    intent.putExtra("PAYMENT_STATUS", "SUCCESS");
                                    intent.putExtra("PAYMENT_METHOD", "CASH");
                                    // Called in the OK handler before the order status screen
                                    // starts.
                                    cartViewModel.resetCartMessage();
                                    getContext().startActivity(intent);
                                    dialogInterface.cancel();
                                }
                            }).setCancelable(false).show();
                }
            } else {
                // Only the first of the server's errors is shown, followed by a newline; with no
                // errors the body is empty and the message is the title.
                String msg = "";
                if (cartResponce.getErrors() != null && cartResponce.getErrors().size() > 0){
                    msg = cartResponce.getErrors().iterator().next() + "\n";
                }
                PopDialog.make().with()
                        .init(getContext(), getActivity())
                        .title(cartResponce.getMessage())
                        .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                        .body(msg)
                        .when(new PopDialog.OnPositiveClicked() {
                            @Override
                            public void onClicked(DialogInterface dialogInterface, View v) {
                                cartViewModel.getCartRequest(KFCApplication.getInstance().getLoginResult().getAuthToken());
                                checkoutButton.setEnabled(true);
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * The buttons are looked up in the inflated view before it goes into the dialog. Each one
     * closes this dialog through PopDialog.dismissInstance before opening the next step: typing a
     * new code or going to the talons page.
     */
    private void setEnterTalonCode() {

        View view = getLayoutInflater().inflate(R.layout.talons_choose_dialog, null);
        AppCompatButton addNewTalon = view.findViewById(R.id.add_new_talon_code);
        AppCompatButton chooseTalonCode = view.findViewById(R.id.choose_talon_code);
        PopDialog.make().with()
                .init(getContext(), getActivity())
                .title(R.string.title_activity_tallons)
                .when(R.string.navigation_drawer_close, new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialogInterface, View view) {
                        dialogInterface.dismiss();
                    }
                })
                .body(view)
                .show();

        addNewTalon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopDialog.dismissInstance();
                setPromoCode();
            }
        });

        chooseTalonCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopDialog.dismissInstance();
                navigateToTallonsPage();
            }
        });
    }

    /**
     * The typed text is sent on OK with no check on the client, so even empty text goes to
     * enterPromoCode; the outcome shows through promoCodeObserver. Cancel just closes the dialog.
     */
    private void setPromoCode() {
        View view = getLayoutInflater().inflate(R.layout.promo_code_edit_text_layout, null);
        final AppCompatEditText promoEditText = view.findViewById(R.id.cart_promo_code_edit_text);

        PopDialog.make().with()
                .init(getContext(), getActivity())
                .title(R.string.pop_up_promo_code_title)
                .body(R.string.pop_up_promo_code_error_string)
                .when(new PopDialog.OnPositiveClicked() {
                    @Override
                    public void onClicked(DialogInterface dialogInterface, View view) {
                        cartViewModel.enterPromoCode(KFCApplication.getInstance().getLoginResult().getAuthToken(), promoEditText.getText().toString());
                        dialogInterface.dismiss();
                    }
                })
                .when(new PopDialog.OnNegativeClicked() {
                    @Override
                    public void onClicked(DialogInterface dialogInterface, View view) {
                        dialogInterface.dismiss();
                    }
                })
                .body(view)
                .show();
    }
}
