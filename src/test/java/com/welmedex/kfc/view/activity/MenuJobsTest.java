package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.view.fragment.CartFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Browse the menu by section and tab, open a product, choose its options and add it to the cart. */
public class MenuJobsTest extends AppTest {

    private ActivityController<HomeActivity> home;

    /** A customer with a default address in the city (null: none) on the menu, at a section and tab. */
    private HomeActivity menu(String city, int section, int tab) {
        locationAllowed();
        signedIn("menu" + System.nanoTime() + "@example.com", city);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        networkAvailable();
        HomeActivity a = home.get();
        await(() -> KFCApplication.getInstance().getCart() != null);
        a.findViewById(R.id.navigation_menu).performClick();
        advance(10);
        BottomNavigationView sections = a.findViewById(R.id.top_nav_home_view);
        await(() -> sections.getMenu().size() == 4);
        sections.setSelectedItemId(section);
        ((TabLayout) a.findViewById(R.id.child_menu_tabs)).getTabAt(tab).select();
        return a;
    }

    /** The grid cell of this product, once shown. */
    private View cell(HomeActivity a, String name) {
        View[] found = new View[1];
        await(() -> (found[0] = find(a.findViewById(R.id.view_pager), name)) != null);
        return found[0];
    }

    private static View find(View v, String name) {
        if (v.getId() == R.id.item_grid_cell_shadow_container && texts(v).contains(name)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), name);
            if (f != null) return f;
        }
        return null;
    }

    private ItemSetActivity product(HomeActivity a, String name) {
        cell(a, name).performClick();
        ItemSetActivity item = next(a);
        await(() -> ((TextView) item.findViewById(R.id.text_selected_item_title)).getText().length() > 0);
        // The screen also asks for the customer's addresses, which the add button reads: it settles on their answer.
        finishCalls();
        return item;
    }

    @Test
    public void menuShowsTheProductsOfTheCustomersCity() {
        // Кофи, За четирима: a bucket sold only in София.
        HomeActivity sofia = menu("1", 2, 2);
        assertTrue(texts(cell(sofia, "Кофа за четирима")).contains("41.90\nлв."));
        // Back from the product to another section: on this screen no grid cell fits whole in the pager.
        product(sofia, "Кофа за четирима").finish();
        ((BottomNavigationView) sofia.findViewById(R.id.top_nav_home_view)).setSelectedItemId(1);
        ((TabLayout) sofia.findViewById(R.id.child_menu_tabs)).getTabAt(2).select();
        advance(1000);
        cell(sofia, "Меню пилешки хапки");
    }

    /** A tab that the server sends without an icon shows its title and can be left. */
    @Test
    public void aTabWithoutIconShowsItsTitleAndCanBeLeft() {
        // The server sends Бокс менюта (section 1, tab 0) without an icon.
        JsonObject box = server.catalogue.getAsJsonArray("menu").get(1).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject();
        JsonElement icon = box.remove("image");
        try {
            HomeActivity a = menu("1", 1, 0);
            TabLayout tabs = a.findViewById(R.id.child_menu_tabs);
            assertTrue(texts(tabs.getTabAt(0).getCustomView()).contains(a.getString(R.string.menu_promotions)));
            tabs.getTabAt(2).select();
            cell(a, "Меню пилешки хапки");
        } finally {
            box.add("image", icon);
        }
    }

    @Test
    public void productWithOptionsGoesToTheCart() {
        HomeActivity a = menu("1", 2, 0);
        ItemSetActivity item = product(a, "Кофа за двама");
        RecyclerView sauces = item.findViewById(R.id.sauceRecyclerViewHorizontalList);
        RecyclerView additions = item.findViewById(R.id.additionRecyclerViewHorizontalList);
        await(() -> sauces.getChildCount() == 2 && additions.getChildCount() == 1);
        ((SeekBar) item.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals("3", ((TextView) item.findViewById(R.id.red_bucket_text)).getText().toString());
        assertEquals("7", ((TextView) item.findViewById(R.id.yellow_bucket_text)).getText().toString());
        sauces.getChildAt(1).performClick();
        additions.getChildAt(0).performClick();
        assertEquals("27.00 лв.", ((TextView) item.findViewById(R.id.textAllPrice)).getText().toString());
        item.findViewById(R.id.addToCartButton).performClick();
        await(item::isFinishing);

        JsonObject line = cartOf(KFCApplication.getInstance().getLoginResult().getAuthToken()).getAsJsonObject("line_items").getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("attributes");
        assertEquals("204", line.get("product_id").getAsString());
        assertEquals("27.0", line.get("price").getAsString());
        // Back on the menu the product's cell shows the quantity in the cart.
        home.pause().resume();
        await(() -> texts(cell(a, "Кофа за двама")).contains("1"));

        // The product screen's cart tab goes to the cart.
        ItemSetActivity again = product(a, "Кофа за двама");
        again.findViewById(R.id.navigation_cart).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        advance(10);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_home_container) instanceof CartFragment);
    }

    @Test
    public void productAsksAGuestToLogIn() {
        HomeActivity a = menu(null, 3, 0);
        ItemSetActivity item = product(a, "Зингер сандвич");
        KFCApplication.getInstance().getLoginResult().setSuccess(false);
        item.findViewById(R.id.addToCartButton).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server refuses a product that the customer's city does not sell; the button can be tapped again. */
    @Test
    public void refusedProductCanBeAddedAgain() {
        signedIn("plovdiv@example.com", "2");
        ItemSetActivity item = start(ItemSetActivity.class, new Intent(context(), ItemSetActivity.class).putExtra("selected_item", "206"));
        await(() -> ReflectionHelpers.<Boolean>getField(item, "hasDefaultAddress"));
        View add = item.findViewById(R.id.addToCartButton);
        add.performClick();
        ok("Продуктът не се предлага в Пловдив");
        assertTrue(add.isEnabled());
    }
}
