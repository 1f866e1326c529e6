/*
 * Robolectric tests that sign a customer in against the test server, seed the cart through direct
 * `api` calls, and then drive the talon, cart, checkout, payment, order status, invoice and order
 * history screens as a user would, checking both the views and what the server stored.
 * `customer()` sets the shared `token` that later `api` and `cartOf` calls rely on, so each test
 * calls it, directly or through `cart()`, before those helpers. Dialogs are answered with
 * `press(dialog(...))`, and screens started by a tap are collected with `next(...)`. Status
 * screens are paused with `leave()` once checked, so the requests they repeat stop.
 */
package com.welmedex.kfc.view.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.stub.OrderApi;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Talons, invoice details, check out in cash and by card, order status, order history. */
public class OrderJobsTest extends AppTest {

    /**
     * Auth token of the customer signed in by the last `customer()` call; every `api()` call and
     * `cartCoupon()` sends it, so it must be set before they run.
     */
    private String token;

    /** A signed-in customer, fetched as the splash does, with these products in the cart. */
    private void customer(String email, String... products) {
        // The second argument is the city of the default address, "1" here as in the menu tests;
        // only the auth token of the returned login result is kept.
        token = signedIn(email, "1").getAuthToken();
        // The customer is read from /users and parsed with Gson, as the splash does, so screens
        // that read the current customer find one without going through the splash.
        KFCApplication.getInstance().setCurrentCustomer(new Gson().fromJson(api("GET", "/users", token, null), Customer.class));
        // Each product id is posted to /populates once, in the order given; with no ids the cart
        // is left as the server holds it, which the empty-cart cases rely on.
        for (String p : products) api("POST", "/populates", token, "{\"product_id\":\"" + p + "\"}");
    }

    private HomeActivity home(int item) {
        HomeActivity home = start(HomeActivity.class);
        // The bottom navigation item is tapped, then the clock is moved on so the chosen screen
        // can load before the test reads it.
        home.findViewById(item).performClick();
        advance(1000);
        return home;
    }

    private HomeActivity cart(String email, String product) {
        customer(email, product);
        HomeActivity home = home(R.id.navigation_cart);
        // The full-cart layout is only shown once the cart with the seeded product has loaded.
        await(() -> home.findViewById(R.id.layout_cart_full_container).isShown());
        // The home screen and the cart each ask for the cart: the screen settles on the last answer.
        finishCalls();
        return home;
    }

    /** The profile tab at this position, as the user taps it. */
    private void tab(Activity a, int position) {
        TabLayout tabs = a.findViewById(R.id.child_profile_tabs);
        // The tab's own view is clicked rather than `select()` called, so the same click path as a
        // user tap runs.
        tabs.getTabAt(position).view.performClick();
        advance(1000);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Lays the list out tall enough to bind every row (the user scrolls to the end), and returns row i. */
    private static View row(RecyclerView list, int i) {
        // `measure(0, 0)` passes unspecified specs, and the 480 by 8000 layout gives room for many
        // rows, so later positions get bound. If row i is still not bound,
        // `findViewHolderForAdapterPosition` returns null and reading `itemView` throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The user leaves the screen: its polling stops. */
    private static void leave(Activity a) {
        // Only `onPause` runs, not stop or destroy, which is enough for the screen to stop polling
        // before the test ends.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
    }

    private String cartCoupon() {
        // `String.valueOf` gives the element's JSON text, so a code reads with its quotes, as in
        // "\"TAL-0001\"". Both an absent member (null from get) and a JSON null read as "null".
        return String.valueOf(cartOf(token).get("nav_coupon_code"));
    }

    private TalonsActivity talons() {
        TalonsActivity talons = start(TalonsActivity.class);
        RecyclerView list = talons.findViewById(R.id.talons_recycler_view);
        // The list must hold both talons. For a signed-in customer the cart must also have loaded,
        // because adding a talon reads it; a guest never gets that far.
        await(() -> list.getAdapter().getItemCount() == 2
                && (!KFCApplication.getInstance().getLoginResult().isSuccess() || KFCApplication.getInstance().getCart() != null));
        return talons;
    }

    private void useTalon(TalonsActivity talons) {
        // Row 0 is opened by a tap first, so that its add-to-cart button is the one clicked next.
        View cell = row(talons.findViewById(R.id.talons_recycler_view), 0);
        cell.performClick();
        cell.findViewById(R.id.add_talon_to_cart_button).performClick();
    }

    @Test
    public void talonIsUsedAsPromoCode() {
        customer("talon@example.bg", "204");
        TalonsActivity talons = talons();
        useTalon(talons);
        // After the accepted-code dialog is confirmed, the screen finishes with result code 5555
        // and the server's cart holds the talon's code.
        press(dialog("Кодът е приет"), BUTTON_POSITIVE);
        assertEquals(5555, shadowOf(talons).getResultCode());
        assertTrue(talons.isFinishing());
        assertEquals("\"TAL-0001\"", cartCoupon());
    }

    @Test
    public void talonNeedsLoginAndItemsInTheCart() {
        TalonsActivity guest = talons();
        View cell = row(guest.findViewById(R.id.talons_recycler_view), 0);
        // A guest sees the talon covered by the inactive overlay, and tapping it starts the login
        // screen instead of using it.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.talon_inactive_frame_overlay).getVisibility());
        cell.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // The same flow for a signed-in customer with no products gives the empty-cart dialog, and
        // no coupon is stored.
        customer("no-items@example.bg");
        useTalon(talons());
        dialog(context().getString(R.string.cart_is_empty_dialog));
        assertEquals("null", cartCoupon());
    }

    @Test
    public void cashCheckoutOpensOrderStatusAndSchedulesSurvey() {
        // The device registered with OneSignal earlier: the SDK keeps its player id.
        context().getSharedPreferences("OneSignal", 0).edit().putString("GT_PLAYER_ID", "player-1").commit();
        // The push count is taken before checkout, so the push this order causes is the one at
        // index `pushes`.
        int pushes = server.pushes.size();
        HomeActivity home = cart("cash@example.bg", "201");
        View checkout = home.findViewById(R.id.cart_checkout_order_button);
        checkout.performClick();
        // The negative button cancels the confirmation: the checkout button is enabled again and
        // the server has no order.
        press(dialog(), BUTTON_NEGATIVE);
        assertTrue(checkout.isEnabled());
        assertEquals(0, api("GET", "/orders", token, null).getAsJsonArray("data").size());

        checkout.performClick();
        // Confirming, then accepting the order dialog, starts the status screen that `next(home)`
        // returns.
        press(dialog(), BUTTON_POSITIVE);
        press(dialog("Поръчката е приета"), BUTTON_POSITIVE);
        OrderStatusActivity status = next(home);
        // Both conditions are awaited together: the status at 20% and exactly one new push sent
        // for the survey.
        await(() -> text(status, R.id.textOrderPercentage).equals("20%") && server.pushes.size() == pushes + 1);
        JsonObject order = api("GET", "/orders", token, null).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(order.get("id").getAsString(), text(status, R.id.text_order_number_number));
        JsonObject push = server.pushes.get(pushes);
        // The push is addressed to the player id stored in the OneSignal preferences above.
        assertEquals("player-1", push.getAsJsonArray("include_player_ids").get(0).getAsString());
        assertTrue(push.getAsJsonObject("data").get("surveyUrl").getAsString().contains("CN=71"));
        leave(status);
    }

    /** On a device in Arabic (its own digits) the survey push still names its time as the push server reads it. */
    @Test
    @Config(qualifiers = "ar")
    public void surveyTimeIsReadableWhateverTheDeviceLanguage() {
        // A stored player id is needed for the status screen to have someone to address the survey
        // push to.
        context().getSharedPreferences("OneSignal", 0).edit().putString("GT_PLAYER_ID", "player-1").commit();
        customer("arabic@example.bg", "201");
        // The order is placed through `api` with an empty body, and the ONESIGNAL_SURVEY extra is
        // what makes the status screen send the push.
        String id = api("POST", "/checkout", token, "{}").get("order_id").getAsString();
        int pushes = server.pushes.size();
        OrderStatusActivity status = start(OrderStatusActivity.class, new Intent(context(), OrderStatusActivity.class)
                .putExtra("selected_order_item", id).putExtra("ONESIGNAL_SURVEY", true));
        await(() -> server.pushes.size() == pushes + 1);
        leave(status);
        String sendAfter = server.pushes.get(pushes).get("send_after").getAsString();
        // Java's `\d` matches only ASCII 0 to 9, so this fails if the time was formatted with the
        // Arabic locale's digits. The time must be a four-digit year, two-digit fields and a
        // four-digit GMT offset.
        assertTrue(sendAfter, sendAfter.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d GMT[+-]\\d{4}"));
    }

    /** A checkout tried again after a refused one sends only the details now given. */
    @Test
    public void retriedCheckoutSendsOnlyTheNewDetails() {
        HomeActivity home = cart("retry@example.bg", "201");
        // The customer moves to Бургас, where no restaurant delivers: the checkout is refused.
        api("POST", "/addresses", token, "{\"delivery_address\":{\"first_name\":\"Иван\",\"last_name\":\"Петров\","
                + "\"phone\":\"0888123456\",\"state_id\":\"3\",\"street\":\"Демокрация\",\"street_number\":\"5\",\"default\":true}}");
        TextView comment = home.findViewById(R.id.cart_delivery_comment);
        View checkout = home.findViewById(R.id.cart_checkout_order_button);
        // Two refused tries: the first with a delivery comment, the second with the comment
        // cleared.
        for (String text : new String[]{"Звънете два пъти", ""}) {
            comment.setText(text);
            checkout.performClick();
            press(dialog(), BUTTON_POSITIVE);
            press(dialog("В момента няма доставка до Бургас"), BUTTON_POSITIVE);
            // The no-delivery notice only follows the first refusal, when the cart is shown again
            // for the new address.
            if (!text.isEmpty()) {
                // The cart is shown again, now for Бургас, with its notice that nobody delivers there.
                ok(context().getString(R.string.no_delivery));
            }
        }
        // The server keeps the body of the last checkout. Its order has no comment key, so the
        // first try's comment was not carried into the retry.
        JsonObject sent = (JsonObject) server.findUser("retry@example.bg").data.get("checkout");
        assertFalse(sent.getAsJsonObject("order").has("comment"));
    }

    /** The gateway's page leads to its result URL; the WebView's client is handed it as the host would. */
    private OrderStatusActivity pay(PaymentActivity payment, String resultUrl) {
        // The screen loads the gateway page as data. The regex takes the address after "url=" up
        // to the closing quote, and that address, or `resultUrl` when given, is passed to the
        // client's `onPageStarted`. The screen started in response is returned.
        WebView web = payment.findViewById(R.id.embedded_web_view);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        Matcher page = Pattern.compile("url=([^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(page.find());
        shadowOf(web).getWebViewClient().onPageStarted(web, resultUrl != null ? resultUrl : page.group(1), null);
        return next(payment);
    }

    @Test
    public void cardCheckoutPaysAtTheGateway() {
        // With payments approved, the result address of the page leads to the order status, with
        // neither payment layout shown.
        OrderApi.approvePayments(server, true);
        HomeActivity home = cart("card@example.bg", "205");
        home.findViewById(R.id.cart_checkout_order_button).performClick();
        // Position 1 of the payment-method list is chosen before confirming.
        dialog().getListView().performItemClick(null, 1, 1);
        press(dialog(), BUTTON_POSITIVE);
        // The payment screen only starts once the checkout answer arrives, so the test waits for
        // it before taking it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        OrderStatusActivity status = pay(next(home), null);
        await(() -> visibility(status, R.id.order_status_state) == View.VISIBLE);
        assertEquals(View.INVISIBLE, visibility(status, R.id.layout_payment_processing));
        assertEquals(View.INVISIBLE, visibility(status, R.id.layout_payment_failed));
        leave(status);
    }

    /** The payment screen as the cart opens it for a card order placed at the stand-in. */
    private PaymentActivity payment() {
        // Payment method "1" makes the checkout answer carry `payment_url`, `order_id` and
        // `payment_body`, which become the extras the cart would pass.
        api("POST", "/populates", token, "{\"product_id\":\"201\"}");
        JsonObject r = api("POST", "/checkout", token, "{\"order\":{\"payment_method_id\":\"1\"}}");
        return start(PaymentActivity.class, new Intent(context(), PaymentActivity.class)
                .putExtra("redirect_to_payment_url", r.get("payment_url").getAsString())
                .putExtra("selected_order_item", r.get("order_id").getAsString())
                .putExtra("PAYMENT_BODY", r.get("payment_body").getAsString()));
    }

    @Test
    public void paymentStatusFollowsTheResultUrl() {
        customer("declined@example.bg");
        OrderApi.approvePayments(server, false);
        // The customer's cart starts empty; `payment()` adds the product. A declined payment shows
        // the failed layout instead of the status.
        OrderStatusActivity failed = pay(payment(), null);
        assertEquals(View.VISIBLE, visibility(failed, R.id.layout_payment_failed));
        assertEquals(View.INVISIBLE, visibility(failed, R.id.order_status_state));

        // A result address on /challengedispatcher leaves the payment processing, and the status
        // stays hidden.
        OrderStatusActivity waiting = pay(payment(), server.url() + "/challengedispatcher?ORDER=1");
        // The order number is awaited first, so the layouts are read after the screen has loaded
        // the order.
        await(() -> !text(waiting, R.id.text_order_number_number).isEmpty());
        assertEquals(View.VISIBLE, visibility(waiting, R.id.layout_payment_processing));
        assertEquals(View.INVISIBLE, visibility(waiting, R.id.order_status_state));
        leave(waiting);
    }

    /** A card order whose checkout answer carries no payment body: the status screen shows the payment failed, once. */
    @Test
    public void paymentWithoutBodyShowsFailed() {
        customer("nobody@example.bg", "201");
        JsonObject r = api("POST", "/checkout", token, "{\"order\":{\"payment_method_id\":\"1\"}}");
        // No PAYMENT_BODY extra is given, unlike in `payment()`.
        PaymentActivity payment = start(PaymentActivity.class, new Intent(context(), PaymentActivity.class)
                .putExtra("redirect_to_payment_url", r.get("payment_url").getAsString())
                .putExtra("selected_order_item", r.get("order_id").getAsString()));
        OrderStatusActivity failed = next(payment);
        assertEquals(View.VISIBLE, visibility(failed, R.id.layout_payment_failed));
        // After the status screen is taken, no further start is queued, so it opens only once.
        assertNull(shadowOf(payment).getNextStartedActivity());
        leave(failed);
    }

    @Test
    public void orderStatusFollowsDelivery() {
        customer("delivery@example.bg", "201");
        String id = api("POST", "/checkout", token, "{}").get("order_id").getAsString();
        // Each fresh status screen for the same order is expected to reach the next percentage, so
        // the three starts must run in this order.
        for (String percent : new String[]{"20%", "70%", "100%"}) {
            OrderStatusActivity status = start(OrderStatusActivity.class,
                    new Intent(context(), OrderStatusActivity.class).putExtra("selected_order_item", id));
            await(() -> text(status, R.id.textOrderPercentage).equals(percent));
            leave(status);
        }
    }

    private static void fill(Activity a, String screen, String eik) {
        String[] fields = {"name", "eik", "address", "city", "mol"};
        String[] values = {"Фирма ООД", eik, "ул. Шипка 1", "София", "Иван Петров"};
        for (int i = 0; i < fields.length; i++) {
            // View ids are found by name: screen "profile" with field "eik" gives
            // `profile_invoice_company_eik`. This lets the same helper fill both the profile form
            // and the cart form.
            int id = a.getResources().getIdentifier(screen + "_invoice_company_" + fields[i], "id", a.getPackageName());
            ((TextView) a.findViewById(id)).setText(values[i]);
        }
    }

    @Test
    public void invoiceDetailsAreCheckedSavedAndOfferedInTheCart() {
        customer("invoice@example.bg", "201");
        HomeActivity home = home(R.id.navigation_account);
        // Tab 4 holds the invoice form. Save becomes enabled once the form has loaded.
        tab(home, 4);
        View save = home.findViewById(R.id.profile_invoice_save_button);
        await(save::isEnabled);
        // An eight-digit number disables saving and shows the error; nine digits are accepted.
        fill(home, "profile", "12345678");
        assertFalse(save.isEnabled());
        assertEquals(context().getString(R.string.invalid_invoice_eik_name),
                String.valueOf(((TextView) home.findViewById(R.id.profile_invoice_company_eik)).getError()));
        ((TextView) home.findViewById(R.id.profile_invoice_company_eik)).setText("123456789");
        save.performClick();
        press(dialog("Данните за фактура са запазени."), BUTTON_POSITIVE);
        // The server stores the number under `nsn`.
        assertEquals("123456789", api("GET", "/invoices", token, null).getAsJsonObject("data").getAsJsonObject("attributes").get("nsn").getAsString());

        home.findViewById(R.id.navigation_cart).performClick();
        // The cart's field exists and is filled only after the saved invoice details reach it.
        await(() -> home.findViewById(R.id.cart_invoice_company_eik) != null
                && ((TextView) home.findViewById(R.id.cart_invoice_company_eik)).getText().length() > 0);
        View checkout = home.findViewById(R.id.cart_checkout_order_button);
        assertTrue(((android.widget.CheckBox) home.findViewById(R.id.cart_invoice_checkbox)).isChecked());
        assertTrue(checkout.isEnabled());
        // A four-digit number disables checkout, and unticking the invoice box enables it again,
        // since the details are then not needed.
        fill(home, "cart", "1234");
        assertFalse(checkout.isEnabled());
        home.findViewById(R.id.cart_invoice_checkbox).performClick();
        assertTrue(checkout.isEnabled());
    }

    /** A pull on the list, as the user drags it down. Robolectric does not draw: the spinner's animation is ended as drawing would. */
    private void pull(ViewGroup swipe) {
        // All events share one time. The finger goes down at y 10 and drags to 600, a 590-pixel
        // pull. Any child still animating gets `View`'s protected `onAnimationEnd` called through
        // reflection.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) ReflectionHelpers.callInstanceMethod(View.class, swipe.getChildAt(i), "onAnimationEnd");
        }
    }

    @Test
    public void orderHistoryPagesRefreshesAndOpensAnOrder() {
        customer("history@example.bg");
        String first = null;
        // Eleven orders are placed, and the id of the first, the oldest, is kept.
        for (int i = 0; i < 11; i++) {
            api("POST", "/populates", token, "{\"product_id\":\"207\"}");
            String id = api("POST", "/checkout", token, "{}").get("order_id").getAsString();
            first = first == null ? id : first;
        }
        HomeActivity home = home(R.id.navigation_account);
        tab(home, 3);
        RecyclerView list = home.findViewById(R.id.order_recycler_view);
        await(() -> list.getVisibility() == View.VISIBLE);
        // Binding row 9 brings the list to its end, after which the count is awaited at 11 as the
        // remaining orders are listed.
        row(list, 9);
        await(() -> list.getAdapter().getItemCount() == 11);

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_orders);
        pull(swipe);
        // The refresh must start from the pull, end on its own, and leave 11 rows with none added
        // twice.
        assertTrue(swipe.isRefreshing());
        await(() -> !swipe.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());

        // The last row is expected to be the oldest order, so the list runs newest first.
        row(list, 10).performClick();
        OrderStatusActivity status = next(home);
        // The lambda needs an effectively final copy of `first`.
        String oldest = first;
        await(() -> text(status, R.id.text_order_number_number).equals(oldest));
        leave(status);
    }

    /** An order that the server sends without a completion time is listed, with no time. */
    @Test
    public void orderWithoutCompletionTimeIsListed() {
        customer("unfinished@example.bg", "207");
        String id = api("POST", "/checkout", token, "{}").get("order_id").getAsString();
        // The server sends no completion time for an order not finished yet.
        ReflectionHelpers.setField(((java.util.List<?>) server.findUser("unfinished@example.bg").data.get("orders")).get(0), "completedAt", null);
        HomeActivity home = home(R.id.navigation_account);
        tab(home, 3);
        RecyclerView list = home.findViewById(R.id.order_recycler_view);
        await(() -> list.getChildCount() == 1);
        assertEquals(id, ((TextView) list.getChildAt(0).findViewById(R.id.order_id_text)).getText().toString());
        // The row still shows the order id, with an empty time.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.order_time_text)).getText().toString());
    }
}
