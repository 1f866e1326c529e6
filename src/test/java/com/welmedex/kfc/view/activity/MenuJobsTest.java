package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J5, J6: browse the menu by section and tab, open a product, choose its options and add it to the cart. */
public class MenuJobsTest extends AppTest {

    private ActivityController<HomeActivity> home;

    /** The home screen on the menu, at a section (top navigation) and tab. */
    private HomeActivity menu(int section, int tab) {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        networkAvailable();
        HomeActivity a = home.get();
        a.findViewById(R.id.navigation_menu).performClick();
        advance(100);
        BottomNavigationView sections = a.findViewById(R.id.top_nav_home_view);
        await(() -> sections.getMenu().size() == 4);
        sections.setSelectedItemId(section);
        TabLayout tabs = a.findViewById(R.id.child_menu_tabs);
        tabs.getTabAt(tab).select();
        return a;
    }

    /** The grid cell that shows this product, once shown. */
    private View cell(View root, String name) {
        View[] found = new View[1];
        await(() -> (found[0] = find(root, name)) != null);
        return found[0];
    }

    private static View find(View v, String name) {
        if (v.getId() == R.id.item_grid_cell_shadow_container && texts(v).contains(name)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void productWithOptionsGoesToCart() {
        signedIn("menu@example.com", "1");
        HomeActivity a = menu(2, 0);
        cell(a.findViewById(R.id.view_pager), "Кофа за двама").performClick();
        ItemSetActivity item = next(a);
        TextView price = item.findViewById(R.id.textAllPrice);
        RecyclerView sauces = item.findViewById(R.id.sauceRecyclerViewHorizontalList);
        RecyclerView additions = item.findViewById(R.id.additionRecyclerViewHorizontalList);
        await(() -> sauces.getChildCount() == 2 && additions.getChildCount() == 1);
        System.out.println("DBG " + texts(item.getWindow().getDecorView()));
        ((SeekBar) item.findViewById(R.id.seekBar)).setProgress(3);
        sauces.getChildAt(1).performClick();
        additions.getChildAt(0).performClick();
        System.out.println("DBG " + texts(item.getWindow().getDecorView()));
        item.findViewById(R.id.addToCartButton).performClick();
        await(item::isFinishing);
        System.out.println("DBG toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("DBG cart " + api("GET", "/cart", com.welmedex.kfc.KFCApplication.getInstance().getLoginResult().getAuthToken(), null));
        home.pause().resume();
        await(() -> texts(cell(a.findViewById(R.id.view_pager), "Кофа за двама")).contains("1"));
        System.out.println("DBG " + texts(cell(a.findViewById(R.id.view_pager), "Кофа за двама")));
    }
}
