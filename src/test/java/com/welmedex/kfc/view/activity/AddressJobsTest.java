/*
 * Drives ChangeAddressActivity under Robolectric against the shared server object. Each test signs
 * a user in and opens the address form by a different route: the product screen, the cart, an
 * existing address id, or an intent for a new address. It then fills the text fields and spinners
 * and reads the saved address back from the server's record of the user. The class-level hooks
 * switch spinners to real selection for every test here and restore the default afterwards.
 * Messages and texts are matched literally, so a change to the app's Bulgarian strings must be
 * mirrored here.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Adding or editing a delivery address (ChangeAddressActivity) from the product screen and from the cart. */
public class AddressJobsTest extends AppTest {

    /** Spinners select as on a device (Robolectric's own shortcut calls the listener without a view). */
    @BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing the property after the class keeps later test classes in the same JVM on
     * Robolectric's default spinner behaviour.
     */
    @AfterClass
    public static void shadowSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signed in on the product screen itself: no screen has loaded the cities yet. */
    @Test
    public void addsDefaultAddressFromProductScreen() {
        signedIn("maria@example.com", null);
        // The selected_item extra names product 201. This user has no default address, so the
        // add-to-cart tap leads to the prompt and then to the address form.
        ItemSetActivity item = start(ItemSetActivity.class, new Intent(context(), ItemSetActivity.class).putExtra("selected_item", "201"));
        advance(1000);
        item.findViewById(R.id.addToCartButton).performClick();
        // The message matched here is the prompt for a missing default address; the form it opens
        // is the one picked up next.
        ok("Моля, въведете основен адрес за доставка");
        ChangeAddressActivity a = next(item);
        Spinner city = a.findViewById(R.id.text_change_address_city_spinner);
        // The city spinner is filled from the server, and a selection made before its four entries
        // arrive would pick nothing.
        await(() -> city.getCount() == 4);
        // Index 2 is the city the final assertions expect to be saved as Пловдив; the building
        // spinner is also set to its third entry.
        city.setSelection(2);
        ((Spinner) a.findViewById(R.id.text_change_building_spinner)).setSelection(2);
        advance(100);
        type(a, R.id.text_change_address_name, "Мария");
        type(a, R.id.text_change_address_family, "Иванова");
        // A five-digit phone is too short: the field shows the required-field error and the save
        // button stays off.
        type(a, R.id.text_change_address_phone, "08881");
        assertEquals("Полето е задължително", ((TextView) a.findViewById(R.id.text_change_address_phone)).getError().toString());
        assertFalse(a.findViewById(R.id.change_address_save_button).isEnabled());
        type(a, R.id.text_change_address_phone, "0888123456");
        type(a, R.id.text_change_address_building_number, "7А");
        AutoCompleteTextView street = a.findViewById(R.id.text_change_address_street);
        street.setText("Рус");
        // Typing a street prefix makes the field ask for suggestions, and the test needs exactly
        // one before it can take it.
        await(() -> street.getAdapter().getCount() == 1);
        // The customer taps the suggestion (Robolectric gives the window no focus, so no popup shows).
        street.setText((String) street.getAdapter().getItem(0));
        // Position 0 matches the suggestion just set as the text; the listener gets null views
        // because no popup row exists.
        street.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // This save still carries the building number 7А, which the server refuses.
        a.findViewById(R.id.change_address_save_button).performClick();
        // The server refuses a number with a letter and says why.
        ok("Номерът на улицата трябва да е число");
        type(a, R.id.text_change_address_building_number, "7");
        a.findViewById(R.id.change_address_save_button).performClick();
        ok("Адресът е добавен");
        // The server's record of the user now holds the default address: the street from the
        // suggestion, its kfc_address_id and the chosen city's name.
        StubServer.User user = server.findUser("maria@example.com");
        assertEquals("бул. Руски", user.defaultAddress().getAsJsonObject("attributes").get("street").getAsString());
        assertEquals("9102", user.defaultAddress().getAsJsonObject("attributes").get("kfc_address_id").getAsString());
        assertEquals("Пловдив", user.defaultAddress().getAsJsonObject("attributes").get("city_name").getAsString());
        // After a successful save the form finishes itself.
        await(a::isFinishing);
    }

    @Test
    public void cityChangeFromCartWarnsAndEmptiesCart() {
        // The token is kept so the cart can be filled now and read later through the API as the
        // same user.
        String token = signedIn("petya@example.com", "1").getAuthToken();
        // Puts product 201 in this user's cart, so the final item_count check can see the cart
        // emptied.
        api("POST", "/populates", token, "{\"product_id\":\"201\"}");
        HomeActivity home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_cart);
        advance(500);
        // The cart must show the current address before its change-address link is used.
        await(() -> texts(home.getWindow().getDecorView()).contains("София, Витоша 12"));
        home.findViewById(R.id.text_cart_change_address).performClick();
        ChangeAddressActivity a = next(home);
        TextView name = a.findViewById(R.id.text_change_address_name);
        // The form opens on the existing address and fills its fields from it; changing the city
        // before this prefill is done would race it.
        await(() -> "Иван".equals(name.getText().toString()));
        advance(100);
        ((Spinner) a.findViewById(R.id.text_change_address_city_spinner)).setSelection(1);
        ok("При смяна на града количката ще бъде изпразнена. Желаете ли да продължите?");
        type(a, R.id.text_change_address_street, "ул. Александровска");
        a.findViewById(R.id.change_address_save_button).performClick();
        ok("Адресът е променен");
        assertEquals("Бургас", server.findUser("petya@example.com").defaultAddress().getAsJsonObject("attributes").get("city_name").getAsString());
        await(a::isFinishing);
        // Robolectric does not pass an activity's result back by itself, so the form's result code
        // and intent are handed to the home screen here. The cart is then checked until it reports
        // zero items.
        shadowOf(home).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        await(() -> cartOf(token).get("item_count").getAsInt() == 0);
    }

    /** An address edited before any screen has loaded the cities, which answer later than the address. */
    @Test
    public void editsAddressWhoseCitiesArriveLate() {
        signedIn("late@example.com", "1");
        // The id of the user's existing default address is what the form is opened with.
        String id = server.findUser("late@example.com").defaultAddress().get("id").getAsString();
        // Holding back the cities' answer by a second lets the address arrive first, which is the
        // order this test is about.
        server.delays.put("/api/v2/states", 1000L);
        ChangeAddressActivity a = start(ChangeAddressActivity.class, new Intent(context(), ChangeAddressActivity.class).putExtra("selected_address_to_change", id));
        await(() -> "Иван".equals(text(a, R.id.text_change_address_name)));
        // Cleared once the form shows the address, so no further request is slowed.
        server.delays.clear();
        // The spinner must still end on the address's city even though its list came after the
        // address.
        assertEquals("София", ((Spinner) a.findViewById(R.id.text_change_address_city_spinner)).getSelectedItem());
        assertEquals("Витоша", text(a, R.id.text_change_address_street));
    }

    /** A second address from the profile, its text filled before its city and type; the cart the app holds has items and no default address; a first save meets an error page. */
    @Test
    public void addsAddressWithCityChosenLast() {
        String token = signedIn("rado@example.com", null).getAuthToken();
        api("POST", "/populates", token, "{\"product_id\":\"201\"}");
        start(HomeActivity.class);
        // Waits until the app holds a cart, so the address created next through the API is one
        // that cart does not know.
        await(() -> KFCApplication.getInstance().getCart() != null);
        // A first address is created directly on the server; the one made through the form is the
        // second.
        api("POST", "/addresses", token, "{\"delivery_address\":{\"first_name\":\"Радо\",\"last_name\":\"Петров\","
                + "\"phone\":\"0888123456\",\"state_id\":\"1\",\"street\":\"Витоша\",\"street_number\":\"12\"}}");
        ChangeAddressActivity a = start(ChangeAddressActivity.class, new Intent(context(), ChangeAddressActivity.class).putExtra("selected_order_address_change", false));
        Spinner city = a.findViewById(R.id.text_change_address_city_spinner);
        await(() -> city.getCount() == 4);
        type(a, R.id.text_change_address_name, "Радо");
        type(a, R.id.text_change_address_family, "Петров");
        type(a, R.id.text_change_address_phone, "0888123456");
        type(a, R.id.text_change_address_street, "бул. Руски");
        type(a, R.id.text_change_address_building_number, "7");
        // The city and building spinners are set only after every text field is filled, and the
        // typed text must survive that with save enabled.
        city.setSelection(2);
        ((Spinner) a.findViewById(R.id.text_change_building_spinner)).setSelection(2);
        advance(100);
        assertTrue(a.findViewById(R.id.change_address_save_button).isEnabled());
        // Ticking the default box makes this address the default, which the last assertion reads
        // back.
        a.findViewById(R.id.change_address_default_check_box).performClick();
        // A proxy's error page in place of the server's answer reads as the server error; the user saves again.
        server.replies.put("/api/v2/addresses", StubServer.Reply.html(502, "<html><body><h1>502 Bad Gateway</h1></body></html>"));
        a.findViewById(R.id.change_address_save_button).performClick();
        ok("Възникна грешка в сървъра");
        server.replies.clear();
        // With the replies cleared, the second save reaches the server normally.
        a.findViewById(R.id.change_address_save_button).performClick();
        ok("Адресът е добавен");
        assertEquals("Пловдив", server.findUser("rado@example.com").defaultAddress().getAsJsonObject("attributes").get("city_name").getAsString());
    }
}
