package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J3, J4: the home screen's blocks open the menu section and tab, the talons and a promo's products. */
public class HomeJobsTest extends AppTest {

    private HomeActivity home() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = start(HomeActivity.class);
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        ViewGroup promos = home.findViewById(R.id.home_promo_blocks_container);
        await(() -> blocks.getChildCount() == 2 && promos.getChildCount() == 2);
        return home;
    }

    @Test
    public void homeBlocksOpenMenuTabAndTalons() {
        HomeActivity home = home();
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        blocks.getChildAt(1).findViewById(R.id.image_home_block).performClick();
        assertEquals(TalonsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        blocks.getChildAt(0).findViewById(R.id.image_home_block).performClick();
        advance(100);
        BottomNavigationView sections = home.findViewById(R.id.top_nav_home_view);
        TabLayout tabs = home.findViewById(R.id.child_menu_tabs);
        await(() -> texts(home.findViewById(R.id.view_pager)).contains("Кофа за двама"));
        assertEquals("Кофи", sections.getMenu().findItem(sections.getSelectedItemId()).getTitle());
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        System.out.println(texts(home.findViewById(R.id.fragment_home_container)));
    }

    @Test
    public void scratchTab() {
        HomeActivity home = home();
        home.openScreen("alakart/napitki");
        advance(100);
        BottomNavigationView sections = home.findViewById(R.id.top_nav_home_view);
        TabLayout tabs = home.findViewById(R.id.child_menu_tabs);
        await(() -> texts(home.findViewById(R.id.view_pager)).contains("Кока-Кола 0.5 л"));
        System.out.println("DBG " + sections.getMenu().findItem(sections.getSelectedItemId()).getTitle() + tabs.getSelectedTabPosition() + " " + texts(home.findViewById(R.id.view_pager)));
        home.openScreen("menuta");
        advance(100);
        BottomNavigationView s2 = home.findViewById(R.id.top_nav_home_view);
        TabLayout t2 = home.findViewById(R.id.child_menu_tabs);
        await(() -> texts(home.findViewById(R.id.view_pager)).contains("Бокс меню"));
        System.out.println("DBG " + s2.getMenu().findItem(s2.getSelectedItemId()).getTitle() + t2.getSelectedTabPosition() + " " + texts(home.findViewById(R.id.view_pager)));
    }

    @Test
    public void promoBlockListsItsProducts() {
        HomeActivity home = home();
        ViewGroup promos = home.findViewById(R.id.home_promo_blocks_container);
        promos.getChildAt(0).findViewById(R.id.image_home_block).performClick();
        PromoItemActivity promo = next(home);
        ListView list = promo.findViewById(R.id.promo_item_list_view);
        await(() -> list.getChildCount() == 2);
        System.out.println(texts(promo.getWindow().getDecorView()));
        list.getChildAt(1).performClick();
        Intent product = shadowOf(promo).getNextStartedActivity();
        assertEquals("207", product.getStringExtra("selected_item"));
    }
}
