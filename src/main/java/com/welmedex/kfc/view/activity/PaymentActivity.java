/*
 * Runs an online card payment inside the inherited web view and hands the outcome to the order
 * status screen. onCreate reads the order id and a JSON payment body from the intent, flattens the
 * body into a form-encoded string and passes it to the payments view model. The HTML string that
 * the view model publishes is then loaded into the web view. Each page start is matched against
 * three path fragments, and a match opens the status screen with WAITING, SUCCESS or FAIL and
 * finishes this activity.
 */
package com.welmedex.kfc.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.welmedex.kfc.R;
import com.welmedex.kfc.viewmodel.PaymentsViewModel;

public class PaymentActivity extends WebViewActivity {

    private static final String TAG = PaymentActivity.class.getSimpleName();

    private static final String URL_WAITING = "/challengedispatcher";
    private static final String URL_SUCCESS = "/borica/success";
    private static final String URL_FAIL = "/borica/error";
    private String paymentUrl;
    private PaymentsViewModel paymentsViewModel;
    private String paymentBody;
    private ProgressDialog progress;
    private String orderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Progress is shown before any work so the wait for the view model's HTML is covered;
        // onPageFinished is what hides it.
        showProgressLoading();
        getIntentExtras();
        // Without a usable payment body the status screen has been opened and this one finishes.
        if (isFinishing()) return;
        // Must run before performOnlinePayment, because it creates paymentsViewModel and
        // subscribes before the request can publish a response.
        observePaymentLiveData();
        setToolbarTitle(getString(R.string.payment_activity_toolbar_text));
        setupWebView();
        // The client is installed before the first load so that every page start, including those
        // the loaded HTML triggers, goes through the redirect check.
        setWebViewClient(webViewClient);
        paymentsViewModel.performOnlinePayment(paymentBody);
    }

    /**
     * Opens the FAIL status when neither the payment URL extra nor the body extra is present. A
     * body that is missing, empty or not valid JSON also ends in FAIL, through getPaymentBody or
     * the catch below. In these cases the activity finishes and paymentBody stays null.
     */
    private void getIntentExtras() {
        if (!getIntent().hasExtra("redirect_to_payment_url") && !getIntent().hasExtra("PAYMENT_BODY")) {
            loadOrderStatusActivity("FAIL");
            return;
        }
        paymentUrl = getIntent().getStringExtra("redirect_to_payment_url");
        orderId = getIntent().getStringExtra("selected_order_item");
        try {
            paymentBody = getPaymentBody();
        } catch (JsonSyntaxException e) {
            loadOrderStatusActivity("FAIL");
        }

    }

    private void observePaymentLiveData() {
        paymentsViewModel = new ViewModelProvider(this).get(PaymentsViewModel.class);
        paymentsViewModel.getOnlinePaymentLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String response) {
                // Each emitted string is treated as HTML and loaded against a fixed gateway base
                // URL, so relative references inside it resolve against that host.
                loadDataWithBaseUrl("https://3dsgate.borica.bg", response);
            }
        });
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The redirect check runs before progress is shown, so on a match this activity is
            // already finishing when the spinner appears.
            redirectIfNecessary(url);
            showProgressLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressLoading();
        }

        // The checks run in this order with substring matching, so a URL containing both the
        // waiting and success fragments reports WAITING. URLs matching none of the three load
        // normally.
        private void redirectIfNecessary(String url) {

            if (url.contains(URL_WAITING)) {
                loadOrderStatusActivity("WAITING");
            } else if (url.contains(URL_SUCCESS)) {
                loadOrderStatusActivity("SUCCESS");
            } else if (url.contains(URL_FAIL)) {
                loadOrderStatusActivity("FAIL");
            }
        }
    };

    private void setupWebView() {
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDefaultFontSize(18);
        getWebView().setWebChromeClient(new WebChromeClient());
        acceptCookies();
    }

    /**
     * Builds a form-encoded string from fifteen fixed keys of the JSON body, always in the same
     * order. Each value is the JSON form of its element, so a string value carries quotes, and the
     * final replace strips every double quote: {"AMOUNT":"10.00"} gives AMOUNT=10.00. Malformed
     * JSON throws JsonSyntaxException to the caller.
     */
    private String getPaymentBody() {
        if (!getIntent().hasExtra("PAYMENT_BODY")) {
            loadOrderStatusActivity("FAIL");
            return null;
        }
        String paymentBody = getIntent().getStringExtra("PAYMENT_BODY");
        if (paymentBody == null || paymentBody.isEmpty()) {
            loadOrderStatusActivity("FAIL");
            return null;
        }
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(paymentBody).getAsJsonObject();
        String result = "TRTYPE=" + jsonObject.get("TRTYPE")
                + "&COUNTRY=" + jsonObject.get("COUNTRY")
                + "&CURRENCY=" + jsonObject.get("CURRENCY")
                + "&ADDENDUM=" + jsonObject.get("ADDENDUM")
                + "&AD.CUST_BOR_ORDER_ID=" + jsonObject.get("AD.CUST_BOR_ORDER_ID")
                + "&MERCH_GMT=" + jsonObject.get("MERCH_GMT")
                + "&ORDER=" + jsonObject.get("ORDER")
                + "&AMOUNT=" + jsonObject.get("AMOUNT")
                + "&DESC=" + jsonObject.get("DESC")
                + "&TIMESTAMP=" + jsonObject.get("TIMESTAMP")
                + "&TERMINAL=" + jsonObject.get("TERMINAL")
                + "&MERCHANT=" + jsonObject.get("MERCHANT")
                + "&MERCH_NAME=" + jsonObject.get("MERCH_NAME")
                + "&NONCE=" + jsonObject.get("NONCE")
                + "&P_SIGN=" + jsonObject.get("P_SIGN");

        return result.replace("\"", "");
    }

    /**
     * Passes the order id (null when the intent had none), the status and the ONLINE method to the
     * status screen. It then finishes, so back navigation does not return to the gateway page.
     */
    private void loadOrderStatusActivity(String status) {
        Intent intent = new Intent(this, OrderStatusActivity.class);
        intent.putExtra("selected_order_item", orderId);
        intent.putExtra("PAYMENT_STATUS", status);
        intent.putExtra("PAYMENT_METHOD", "ONLINE");
        // WAITING and SUCCESS both carry the survey flag; only statuses containing FAIL leave it
        // out.
        if (!status.contains("FAIL")) {
            intent.putExtra("ONESIGNAL_SURVEY", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
