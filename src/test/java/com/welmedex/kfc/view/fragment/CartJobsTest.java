/*
 * Checks the home screen's cart against the server: quantities, removing lines, the cutlery line,
 * emptying, failed session renewal and promo codes. cart() makes a fresh signed-in customer, fills
 * the server cart through the API, opens the cart tab and waits for both cart requests to finish.
 * It also sets token, which items() and fetches() read, so it must run first in each test. The
 * prices asserted in different tests follow from one another, as traced below.
 */
package com.welmedex.kfc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The cart's quantities, removal, cutlery, emptying, and a promo code on and off. */
public class CartJobsTest extends AppTest {

    /**
     * Auth token of the customer made by the latest cart() call, and null before that call.
     */
    private String token;

    /** A customer in София with these products in the cart, on the home screen's cart. */
    private HomeActivity cart(String... products) {
        locationAllowed();
        // nanoTime makes each test's email new, so no cart left on the server by another test is
        // reused.
        token = signedIn("cart" + System.nanoTime() + "@example.com", "1").getAuthToken();
        for (String p : products) {
            api("POST", "/populates", token, "{\"product_id\":\"" + p + "\"}");
        }
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.navigation_cart).performClick();
        advance(10);
        RecyclerView list = home.findViewById(R.id.list_cart_recycler_view);
        // One row per product added, and reaching that count shows the list has loaded.
        await(() -> list.getChildCount() == products.length);
        // The home screen and the cart each ask for the cart: the screen settles on the last answer.
        finishCalls();
        return home;
    }

    private int items() {
        // The server counts quantities: 201 at two with nothing else gives 2.
        return cartOf(token).get("item_count").getAsInt();
    }

    @Test
    public void quantitiesRemovalAndCutlery() {
        HomeActivity home = cart("201", "207");
        RecyclerView list = home.findViewById(R.id.list_cart_recycler_view);
        // One is the least: "-" sends nothing (the stand-in would answer an error).
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.cart_remove_quantity).performClick();
        // Quantity 2 of 201 costs 21.80, so one costs 10.90. With 207 at 6.20 the subtotal is
        // 28.00, and the total of 30.99 adds 2.99 on top.
        list.getChildAt(0).findViewById(R.id.cart_add_quantity).performClick();
        await(() -> text(home, R.id.total_cart_price).equals("30.99 лв."));
        assertEquals("28.00 лв.", text(home, R.id.middle_cart_price));
        assertEquals("21.80 лв.", ((TextView) list.getChildAt(0).findViewById(R.id.cart_item_price)).getText().toString());
        assertEquals(shown, ShadowDialog.getLatestDialog());

        list.getChildAt(1).findViewById(R.id.cart_item_cancel).performClick();
        // Removing 207 leaves 21.80 + 2.99 = 24.79.
        await(() -> list.getChildCount() == 1 && text(home, R.id.total_cart_price).equals("24.79 лв."));
        View cutlery = home.findViewById(R.id.add_utensils_checkbox);
        // Each tap toggles the cutlery line on the server. When ticked, a row labelled Прибори
        // appears, and when unticked the list is back to one row.
        cutlery.performClick();
        await(() -> texts(list).contains("Прибори"));
        cutlery.performClick();
        await(() -> list.getChildCount() == 1);
        assertEquals(2, items());
        // Added again, the cutlery costs one fetch of the cart, not one more for each earlier tap.
        finishCalls();
        int fetches = fetches();
        cutlery.performClick();
        await(() -> texts(list).contains("Прибори"));
        finishCalls();
        // The server counts cart_fetches per customer, so exactly one more fetch shows that
        // earlier taps left no extra requests behind.
        assertEquals(fetches + 1, fetches());
    }

    private int fetches() {
        return (Integer) server.userByAuthToken(token).data.get("cart_fetches");
    }

    /** Removing a product that the cart no longer holds (emptied on another device) shows the server's error. */
    @Test
    public void removingAProductAlreadyGoneShowsTheError() {
        HomeActivity home = cart("201");
        // Empties the cart on the server only, while the screen still shows the row, so the
        // removal asks for a product the server no longer holds.
        api("POST", "/order_empty", token, null);
        ((RecyclerView) home.findViewById(R.id.list_cart_recycler_view)).getChildAt(0).findViewById(R.id.cart_item_cancel).performClick();
        ok("Продуктът не е в количката");
    }

    /** A session that cannot be renewed (a server error, then a Wi-Fi login page instead of the server) is reported; the login stays. */
    @Test
    public void failedSessionRenewalIsReported() {
        HomeActivity home = cart("201");
        for (StubServer.Reply answer : new StubServer.Reply[]{StubServer.Reply.error(500, "Сървърът е претоварен"),
                StubServer.Reply.html(200, "<html><body>Wi-Fi login</body></html>")}) {
            // Expired tokens force a refresh call before the next request, and that refresh gets
            // the reply set just below.
            server.expireAuthTokens();
            server.replies.put("/api/v2/refreshes", answer);
            // Leaving the cart and coming back makes it ask the server again.
            home.findViewById(R.id.navigation_home).performClick();
            home.findViewById(R.id.navigation_cart).performClick();
            // A JSON error shows its own message, while an HTML page where JSON was expected shows
            // the generic server error.
            ok(answer.status == 500 ? "Сървърът е претоварен" : "Възникна грешка в сървъра");
        }
        // Clears the forced replies so later calls reach the normal handlers.
        server.replies.clear();
        assertTrue(KFCApplication.getInstance().getLoginResult().isSuccess());
    }

    @Test
    public void keptAfterAnAddressInTheSameCityAndEmptiedFromTheMenu() {
        HomeActivity home = cart("208");
        home.findViewById(R.id.text_cart_change_address).performClick();
        // An address change in the same city keeps the cart.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE, new Intent().putExtra("is_must_clear_cart", false));
        ((RecyclerView) home.findViewById(R.id.list_cart_recycler_view)).getChildAt(0).findViewById(R.id.cart_add_quantity).performClick();
        // 208 at quantity 2 gives 6.20, which shows the line was kept through the address change.
        await(() -> text(home, R.id.middle_cart_price).equals("6.20 лв."));

        shadowOf(home).clickMenuItem(R.id.action_delete_cart);
        await(() -> items() == 0);
    }

    private void enterCode(HomeActivity home, String code) {
        home.findViewById(R.id.enter_promo_code).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_talon_code).performClick();
        AlertDialog enter = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) enter.findViewById(R.id.cart_promo_code_edit_text)).setText(code);
        press(enter, DialogInterface.BUTTON_POSITIVE);
        // Waits until the entry dialog is no longer the latest, so the result dialog that ok()
        // reads is showing.
        await(() -> ShadowDialog.getLatestDialog() != enter);
    }

    @Test
    public void promoCodeOnAndOff() {
        HomeActivity home = cart("201", "207");
        enterCode(home, "NOSUCH");
        ok("Невалиден код");
        // A refused code leaves the total at 10.90 + 6.20 + 2.99 = 20.09.
        assertEquals("20.09 лв.", text(home, R.id.total_cart_price));

        // Lowercase input is accepted and shown as KFC10.
        enterCode(home, "kfc10");
        ok("Кодът е приет успешно!");
        assertEquals("KFC10", text(home, R.id.text_promo_code_number));
        // The discount is 10% of the 17.10 subtotal, which is 1.71, so the total drops from 20.09
        // to 18.38.
        assertEquals("-1.71 лв.", text(home, R.id.delivery_cart_discount_price));
        assertEquals("18.38 лв.", text(home, R.id.total_cart_price));

        // With a code applied, the same button removes it, with no dialogs in between.
        home.findViewById(R.id.enter_promo_code).performClick();
        await(() -> text(home, R.id.total_cart_price).equals("20.09 лв."));
        ok("Кодът е изтрит успешно!");
        assertEquals(View.GONE, home.findViewById(R.id.cart_discount_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.text_promo_code_number).getVisibility());
    }
}
