package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;
import com.welmedex.kfc.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressJobsTest extends AppTest {

    @org.junit.BeforeClass
    public static void realSpinners() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(String text) {
        await(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
    }

    private void type(ChangeAddressActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void fromProduct() {
        signedIn("maria@example.com", null);
        ItemSetActivity item = start(ItemSetActivity.class, new Intent(context(), ItemSetActivity.class).putExtra("selected_item", "201"));
        advance(500);
        await(() -> true);
        advance(500);
        item.findViewById(R.id.addToCartButton).performClick();
        ok("Моля, въведете основен адрес за доставка");
        ChangeAddressActivity a = next(item);
        Spinner city = a.findViewById(R.id.text_change_address_city_spinner);
        await(() -> city.getCount() == 4);
        city.setSelection(2);
        ((Spinner) a.findViewById(R.id.text_change_building_spinner)).setSelection(2);
        advance(100);
        type(a, R.id.text_change_address_name, "Мария");
        type(a, R.id.text_change_address_family, "Иванова");
        type(a, R.id.text_change_address_phone, "08881");
        System.out.println("BUTTON " + a.findViewById(R.id.change_address_save_button).isEnabled() + " " + ((TextView) a.findViewById(R.id.text_change_address_phone)).getError());
        type(a, R.id.text_change_address_phone, "0888123456");
        type(a, R.id.text_change_address_building_number, "7");
        AutoCompleteTextView street = a.findViewById(R.id.text_change_address_street);
        street.requestFocus();
        street.setText("Рус");
        await(() -> street.getAdapter().getCount() == 1);
        street.setText("Руск");
        advance(500); await(() -> true);advance(500);
        System.out.println("FOCUS " + street.hasFocus() + street.hasWindowFocus() + street.getAdapter().getCount() + street.getWindowVisibility() + street.enoughToFilter());
        System.out.println("POPUP " + street.isPopupShowing());
        street.setListSelection(0);
        street.performCompletion();
        System.out.println("STREET " + street.getText() + " " + a.findViewById(R.id.change_address_save_button).isEnabled());
        a.findViewById(R.id.change_address_save_button).performClick();
        StubServer.User user = server.findUser("maria@example.com");
        await(() -> user.defaultAddress() != null);
        System.out.println("ADDR " + user.defaultAddress());
        ok("Адресът е добавен");
        System.out.println("FIN " + a.isFinishing());
    }

    private int cartCount(String token) {
        return api("GET", "/cart", token, null).getAsJsonObject("data").getAsJsonObject("attributes").get("item_count").getAsInt();
    }

    @Test
    public void fromCart() {
        String token = signedIn("petya@example.com", "1").getAuthToken();
        api("POST", "/populates", token, "{\"product_id\":\"201\"}");
        HomeActivity home = start(HomeActivity.class);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_cart);
        advance(500);
        TextView change = home.findViewById(R.id.text_cart_change_address);
        await(() -> texts(home.getWindow().getDecorView()).contains("София, Витоша 12"));
        change.performClick();
        ChangeAddressActivity a = next(home);
        TextView name = a.findViewById(R.id.text_change_address_name);
        await(() -> "Иван".equals(name.getText().toString()));
        advance(100);
        ((Spinner) a.findViewById(R.id.text_change_address_city_spinner)).setSelection(1);
        ok("При смяна на града количката ще бъде изпразнена. Желаете ли да продължите?");
        AutoCompleteTextView street = a.findViewById(R.id.text_change_address_street);
        System.out.println("STREET '" + street.getText() + "'");
        street.setText("ул. Александровска");
        a.findViewById(R.id.change_address_save_button).performClick();
        ok("Адресът е променен");
        System.out.println("FIN " + a.isFinishing() + " " + org.robolectric.Shadows.shadowOf(a).getResultCode() + " " + org.robolectric.Shadows.shadowOf(a).getResultIntent().getExtras());
        org.robolectric.Shadows.shadowOf(home).receiveResult(a.getIntent(), org.robolectric.Shadows.shadowOf(a).getResultCode(), org.robolectric.Shadows.shadowOf(a).getResultIntent());
        await(() -> cartCount(token) == 0);
    }
}
