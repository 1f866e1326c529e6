/*
 * Opens the home screen with location allowed, waits for its two menu blocks and two promotion
 * blocks from the server, and taps them. For each tap it checks which screen, menu section, tab or
 * product list follows. The shared helper does the setup both tests need before any tap.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;

import org.junit.Test;

/** The home screen's blocks open a menu section and tab, the talons, a promotion's products. */
public class HomeJobsTest extends AppTest {

    private HomeActivity home() {
        locationAllowed();
        HomeActivity home = start(HomeActivity.class);
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        ViewGroup promos = home.findViewById(R.id.home_promo_blocks_container);
        // Both tests index children 0 and 1 of each container, so all four views must be laid out
        // first.
        await(() -> blocks.getChildCount() == 2 && promos.getChildCount() == 2);
        return home;
    }

    @Test
    public void homeBlocksOpenMenuTabAndTalons() {
        HomeActivity home = home();
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        blocks.getChildAt(1).findViewById(R.id.image_home_block).performClick();
        // Block 1 only starts the talons screen; the home screen stays and is reused for the next
        // tap.
        assertEquals(TalonsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        blocks.getChildAt(0).findViewById(R.id.image_home_block).performClick();
        // Block 0 switches home to the menu in place. The pager's text confirms the products
        // loaded before the selected section and tab are read.
        advance(10);
        await(() -> texts(home.findViewById(R.id.view_pager)).contains("Кофа за двама"));
        BottomNavigationView sections = home.findViewById(R.id.top_nav_home_view);
        TabLayout tabs = home.findViewById(R.id.child_menu_tabs);
        assertEquals("Кофи", sections.getMenu().findItem(sections.getSelectedItemId()).getTitle());
        // The tab's label lives in its custom view, so the first text found there is compared.
        assertEquals("За двама", texts(tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView()).get(0));
    }

    @Test
    public void promoBlocksListTheirProducts() {
        HomeActivity home = home();
        ViewGroup promos = home.findViewById(R.id.home_promo_blocks_container);
        promos.getChildAt(0).findViewById(R.id.image_home_block).performClick();
        PromoItemActivity promo = next(home);
        ListView list = promo.findViewById(R.id.promo_item_list_view);
        // The first promotion lists two products, and the row at index 1 must open product 207
        // through the selected_item extra.
        await(() -> list.getChildCount() == 2);
        assertTrue(texts(promo.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Зингер седмица", "Зингер меню", "Зингер сандвич")));
        list.getChildAt(1).performClick();
        assertEquals("207", shadowOf(promo).getNextStartedActivity().getStringExtra("selected_item"));

        // A promotion of one product lists just that one.
        promos.getChildAt(1).findViewById(R.id.image_home_block).performClick();
        PromoItemActivity single = next(home);
        ListView one = single.findViewById(R.id.promo_item_list_view);
        await(() -> one.getChildCount() == 1 && texts(one).contains("Кофа за двама"));
    }
}
