/*
 * Exercises the profile area of the home screen for a signed-in customer: editing details and the
 * newsletter, form checks, server errors and refused changes, token refresh and logout, the
 * address list with swipe deletion, and club cards. profile() signs in, opens the account tab,
 * picks a child tab and stores the activity in home. tab() and view() use that field, so profile()
 * must run before them. Server state is read back from the user record it returns, and dialogs are
 * confirmed through ok() and dialogs() from AppTest.
 */
package com.welmedex.kfc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;
import com.welmedex.kfc.view.activity.ChangeAddressActivity;
import com.welmedex.kfc.view.activity.ClubCardInfoActivity;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.view.activity.StaticPageActivity;

import org.junit.Test;

/** The profile tabs (AccountFragment) of a signed-in customer, and logging out. */
public class ProfileJobsTest extends AppTest {

    /**
     * Set by profile(), or directly by a test, and every helper below finds its views through it.
     */
    private HomeActivity home;

    /** The home screen of a new customer with an address in София, on the profile at this tab. */
    private StubServer.User profile(String email, int tab) {
        signedIn(email, "1");
        home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_account);
        // Lets the account fragment and its tabs be created before a tab is clicked.
        advance(500);
        tab(tab);
        return server.findUser(email);
    }

    private void tab(int tab) {
        ((TabLayout) home.findViewById(R.id.child_profile_tabs)).getTabAt(tab).view.performClick();
        advance(500);
    }

    /**
     * Generic, so callers get the type they assign to without a cast.
     */
    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    @Test
    public void editsProfileAndNewsletterThroughTokenRefresh() {
        // Tokens are expired before the screen opens, so the first request must refresh them, and
        // the edits below must still succeed on the renewed session.
        server.expireAuthTokens();
        StubServer.User user = profile("ivan@example.com", 0);
        EditText email = view(R.id.account_fragment_email);
        // The field is filled from the customer loaded from the server, and edits made before that
        // would be overwritten.
        await(() -> "ivan@example.com".equals(email.getText().toString()));
        ((EditText) view(R.id.account_fragment_name)).setText("Иван");
        view(R.id.account_fragment_button).performClick();
        // ok() is called twice because two dialogs come one after the other, in this order.
        ok("Профилът е обновен");
        ok("Промените са запазени успешно.");
        assertEquals("Иван", user.firstName);
        view(R.id.account_fragment_subscribe).performClick();
        ok("Абонирахте се за бюлетина");
        assertTrue(user.subscribed);
    }

    /** A proxy's error page in place of the server's answer: the profile and the newsletter show the server error. */
    @Test
    public void errorPageInsteadOfAnswerShowsServerError() {
        profile("proxy@example.com", 0);
        EditText email = view(R.id.account_fragment_email);
        await(() -> "proxy@example.com".equals(email.getText().toString()));
        StubServer.Reply page = StubServer.Reply.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>");
        // The HTML page answers every request to that path, so the save gets a page where JSON was
        // expected.
        server.replies.put("/api/v2/users", page);
        ((EditText) view(R.id.account_fragment_name)).setText("Иван");
        view(R.id.account_fragment_button).performClick();
        ok("Възникна грешка в сървъра");
        server.replies.put("/api/v2/subscribers", page);
        view(R.id.account_fragment_subscribe).performClick();
        ok("Възникна грешка в сървъра");
        // Removes the forced replies so nothing later in this test sees them.
        server.replies.clear();
    }

    /** A change that the server refuses is not reported as saved on a later load, nor kept for the fingerprint login. */
    @Test
    public void refusedChangeIsNotReportedOrKeptForFingerprintOnReload() {
        // Creates another customer first, so changing to that email is refused as already taken.
        signUp("taken@example.com");
        SharedPreferences prefs = context().getSharedPreferences("com.welmedex.kfc", 0);
        // Credentials are stored as Base64 (DEFAULT) with the fingerprint opt-in on, so the test
        // can check whether the refused change touched them.
        prefs.edit().putString("prefs_kfc_entered_username", Base64.encodeToString("kept@example.com".getBytes(), Base64.DEFAULT))
                .putString("prefs_kfc_entered_password", Base64.encodeToString("secret1".getBytes(), Base64.DEFAULT))
                .putBoolean("prefs_kfc_fingerprint_agree", true).commit();
        profile("kept@example.com", 0);
        EditText email = view(R.id.account_fragment_email);
        await(() -> "kept@example.com".equals(email.getText().toString()));
        // Email and password are changed together, and the whole save is refused because of the
        // email.
        email.setText("taken@example.com");
        ((EditText) view(R.id.account_fragment_password)).setText("secret2");
        ((EditText) view(R.id.account_fragment_password_confirmation)).setText("secret2");
        view(R.id.account_fragment_button).performClick();
        ok("Вече има профил с този имейл");
        // Back on the tab, the customer is loaded again.
        tab(1);
        tab(0);
        await(() -> "kept@example.com".equals(email.getText().toString()));
        // After the reload no success dialog may appear, and the stored password is still secret1
        // rather than secret2.
        assertFalse(dialogs().contains("Промените са запазени успешно."));
        assertEquals("secret1", new String(Base64.decode(prefs.getString("prefs_kfc_entered_password", ""), Base64.DEFAULT)));
    }

    @Test
    public void profileFormChecks() {
        profile("form@example.com", 0);
        EditText email = view(R.id.account_fragment_email), pass = view(R.id.account_fragment_password);
        await(() -> "form@example.com".equals(email.getText().toString()));
        // Input is checked as it is typed: an email with nothing after '@' gets an error at once,
        // and the save button turns off.
        email.setText("ivan@");
        assertEquals("Невалиден имейл", email.getError().toString());
        assertFalse(view(R.id.account_fragment_button).isEnabled());
        email.setText("form@example.com");
        pass.setText("secret2");
        ((EditText) view(R.id.account_fragment_password_confirmation)).setText("secret3");
        // A confirmation that differs gets its own error on the confirmation field, and the button
        // stays off.
        assertEquals("Паролите не съвпадат", ((EditText) view(R.id.account_fragment_password_confirmation)).getError().toString());
        assertFalse(view(R.id.account_fragment_button).isEnabled());
        // '123' is refused with the invalid_password string.
        pass.setText("123");
        assertEquals(home.getString(R.string.invalid_password), pass.getError().toString());
    }

    @Test
    public void failedTokenRefreshSignsOut() {
        signedIn("refresh@example.com", "1");
        // A refresh token the server no longer accepts, together with expired auth tokens, makes
        // the next refresh fail.
        server.findUser("refresh@example.com").refreshToken = "revoked";
        server.expireAuthTokens();
        home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_account);
        // The login result turning unsuccessful shows the app signed out after the failed refresh.
        await(() -> !KFCApplication.getInstance().getLoginResult().isSuccess());
    }

    @Test
    public void logoutClearsTokensAndCustomer() {
        profile("logout@example.com", 0);
        SharedPreferences prefs = home.getSharedPreferences("com.welmedex.kfc", 0);
        // Any token values will do, since only their removal on logout is checked.
        prefs.edit().putString("prefs_kfc_auth_token", "YQ==").putString("prefs_kfc_refresh_token", "Yg==").commit();
        // Waits for the customer to load, so that its clearing on logout can be seen.
        await(() -> KFCApplication.getInstance().getCurrentCustomer() != null);
        shadowOf(home).clickMenuItem(R.id.action_logout);
        assertFalse(prefs.contains("prefs_kfc_auth_token") || prefs.contains("prefs_kfc_refresh_token"));
        assertFalse(KFCApplication.getInstance().getLoginResult().isSuccess());
        assertNull(KFCApplication.getInstance().getCurrentCustomer());
    }

    @Test
    public void swipeDeletesAnAddressButNotTheDefault() {
        StubServer.User user = profile("swipe@example.com", 0);
        // Adds a second address through the API, while the customer's first address is the
        // default.
        api("POST", "/addresses", user.authToken, "{\"delivery_address\":{\"first_name\":\"Иван\",\"last_name\":\"Петров\","
                + "\"phone\":\"0888123456\",\"state_id\":\"2\",\"street\":\"Марица\",\"street_number\":\"3\"}}");
        tab(1);
        RecyclerView list = view(R.id.address_recycler_view);
        await(() -> list.getChildCount() == 2);
        // Swiping the row that is not the default asks for confirmation first.
        swipe(list, 1);
        ok("Желаете ли да изтриете този адрес?");
        boolean[] reloaded = {false};
        // Registered before the confirmation, so onChanged records the list's reload after the
        // delete.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        ok("Адресът е изтрит");
        await(() -> reloaded[0] && list.getChildCount() == 1);
        assertEquals(1, user.addresses.size());
        // The default address, now the only one, is refused on swipe and stays on the server.
        swipe(list, 0);
        ok("Адресът по подразбиране не може да бъде изтрит.");
        assertEquals(1, user.addresses.size());
        // A tap opens the address with its city from the states.
        list.getChildAt(0).performClick();
        ChangeAddressActivity change = next(home);
        Spinner city = change.findViewById(R.id.text_change_address_city_spinner);
        await(() -> "София".equals(city.getSelectedItem()));
    }

    /** Address rows reused while scrolling show only the default address as the default. */
    @Test
    public void scrolledRowsShowOnlyTheDefaultAddressAsDefault() {
        StubServer.User user = profile("many@example.com", 0);
        // Twelve more addresses plus the default make thirteen rows, more than fit on screen at
        // once, so rows get recycled.
        for (int i = 0; i < 12; i++) {
            api("POST", "/addresses", user.authToken, "{\"delivery_address\":{\"first_name\":\"Иван\",\"last_name\":\"Петров\","
                    + "\"phone\":\"0888123456\",\"state_id\":\"2\",\"street\":\"Марица\",\"street_number\":\"" + i + "\"}}");
        }
        tab(1);
        RecyclerView list = view(R.id.address_recycler_view);
        await(() -> list.getChildCount() > 0);
        // The user scrolls to the end, past the default address: its row is reused for others.
        for (int k = 0; k < 20; k++) {
            // Twenty steps of 50 px scroll 1000 px in total.
            list.scrollBy(0, 50);
        }
        assertFalse(texts(list).contains("Основен"));
        // Every visible row must have no background and black name text, which is how a row that
        // is not the default looks.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).getBackground());
            assertEquals(Color.BLACK, ((TextView) list.getChildAt(i).findViewById(R.id.address_name_text)).getCurrentTextColor());
        }
    }

    /** A finger drags the row to the left. */
    private void swipe(RecyclerView list, int row) {
        // Lets the list settle before the gesture, and the advance after it lets the swipe
        // animation finish and its callback run.
        advance(1000);
        View v = list.getChildAt(row);
        // The drag starts at 90% of the row's width, at mid-height. For a 1000 px row that is down
        // at x 900, then ten moves of 80 px each to x 100, then up at x 100.
        float y = v.getTop() + v.getHeight() / 2f, x = v.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x - k * v.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - v.getWidth() * 0.8f, y, 0));
        advance(1000);
    }

    @Test
    public void addsClubCardShownWithQrCode() {
        // Tab 2 holds the club card section.
        StubServer.User user = profile("petar@example.com", 2);
        View add = view(R.id.profile_add_new_club_cart_button);
        await(add::isShown);
        view(R.id.more_info_text_layout).performClick();
        ClubCardInfoActivity info = next(home);
        // For a signed-in customer the login-or-register button is hidden.
        assertFalse(info.findViewById(R.id.card_login_or_register_button).isShown());
        // A card asked for without a phone is refused.
        addCard("");
        ok("Картата не е добавена");
        // A refused card leaves nothing stored on the server.
        assertNull(user.data.get("club_card"));
        // The form is back at once for another try.
        assertTrue(add.isShown() && add.isEnabled());
        addCard("0888123456");
        ok("Клубната карта е добавена");
        ImageView qr = view(R.id.image_qr_code);
        // Polls until the QR image has a drawable, since it is not there as soon as the card is
        // added.
        await(() -> qr.getDrawable() != null);
        // The number is read from the server's record, so the text shown must match what the
        // server issued.
        String number = ((com.google.gson.JsonObject) user.data.get("club_card")).getAsJsonObject("attributes").get("number").getAsString();
        assertTrue(texts(view(R.id.haveClubCardLayout)).contains("Карта №: " + number));
        assertTrue(qr.isShown());
        view(R.id.profile_club_more_info).performClick();
        assertEquals(StaticPageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private void addCard(String phone) {
        // Opens the add form, fills in name, family and phone, then confirms with the positive
        // button. An empty phone is how the refusal case is reached.
        view(R.id.profile_add_new_club_cart_button).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.clubcard_name)).setText("Петър");
        ((EditText) d.findViewById(R.id.clubcard_family)).setText("Петров");
        ((EditText) d.findViewById(R.id.clubcard_phone)).setText(phone);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }
}
