/*
 * Shows a two-level menu: a top navigation bar whose items are the children of the fetched menu
 * index, and under it a tab strip kept in step with a ViewPager2 whose pages come from the
 * selected item's children. Loading starts in onCreate. The observer registered in onCreateView
 * rebuilds the bar, fills the pager adapter, attaches a TabLayoutMediator that builds custom tab
 * views with icons, and then applies any selection stored through setSelectedMenu and
 * setSelectedTab. Picking a bar item runs setChildMenuTabs, which detaches the mediator, swaps the
 * adapter's data and reattaches it, so menu data and the mediator must exist first. Selected tabs
 * get a tinted icon and a colored title, and unselected tabs are reloaded untinted.
 */
package com.welmedex.kfc.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.MenuSectionsPagerAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.MenuIndex;
import com.welmedex.kfc.viewmodel.MenuViewModel;

import okhttp3.Credentials;

/**
 * This fragment presents Menu to the user.
 */
public class MenuFragment extends BaseFragment {

    public static final String TAG = MenuFragment.class.getSimpleName();
    /**
     * Sentinel for a selection nobody has requested; getSelectedMenu and getSelectedTab return it
     * until a caller sets a value, and onChanged skips restoring while it holds.
     */
    private static final int NOT_SET = -1;

    private FragmentManager fragmentManager;
    private TabLayout tabs;
    private MenuViewModel menuViewModel;
    private ViewPager2 viewPager2;
    /**
     * Latest menu tree from the view model; it is null until the first emission, and
     * setChildMenuTabs reads it, so a bar selection only works after data has arrived.
     */
    private MenuIndex currentMenuIndex = null;

    private MenuSectionsPagerAdapter menuSectionsPagerAdapter;
    /**
     * Rebuilt on each menu emission; setChildMenuTabs detaches and reattaches it so the tabs are
     * regenerated from the adapter's new data.
     */
    private TabLayoutMediator tabMediator;

    private BottomNavigationView topNavView;
    /**
     * Basic authorization header value built by OkHttp's Credentials.basic from a user name and
     * password; it is sent with icon requests in onConfigureTab and onTabUnselected.
     */
    private String credentials = Credentials.basic("API_USER_PLACEHOLDER", "API_PASSWORD_PLACEHOLDER");

    /**
     * Selection requested from outside through the setters below; it is applied when menu data is
     * next delivered to onChanged.
     */
    private int selectedMenuItemId = NOT_SET;
    private int selectedTabId = NOT_SET;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives configuration changes with it;
        // getMenuIndexes starts the load here, before any view exists, and the observer in
        // onCreateView receives the result.
        menuViewModel = ViewModelProviders.of(this).get(MenuViewModel.class);
        fragmentManager = getChildFragmentManager();
        // Pages are hosted by the child fragment manager and follow this fragment's lifecycle; the
        // same adapter instance is reused across view recreations.
        menuSectionsPagerAdapter = new MenuSectionsPagerAdapter(getContext(), fragmentManager, getLifecycle());

        menuViewModel.getMenuIndexes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current bar item and tab on resume. getSelectedTabPosition returns -1 when
        // no tab is selected, which the check below skips. Both views come from onCreateView,
        // which runs before onResume.
        int currentNavId = topNavView.getSelectedItemId();
        int currentTabId = tabs.getSelectedTabPosition();

        topNavView.setSelectedItemId(currentNavId);

        if (currentTabId >= 0) {
            tabs.getTabAt(currentTabId).select();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        initializeViews(view);

        // Observed with the view lifecycle owner, so the observer is dropped with the view while
        // the view model keeps the data for the next view.
        menuViewModel.allMenuIndexesResponce().observe(getViewLifecycleOwner(), new Observer<MenuIndex>() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onChanged(MenuIndex menuIndex) {
                currentMenuIndex = menuIndex;

                // Clearing first keeps the bar from collecting duplicate items when the menu is
                // delivered again.
                topNavView.getMenu().clear();

                // Each child becomes one bar item whose item id is its list position, so an item
                // id can later be used directly as an index into getChildren(). Example: three
                // children give items with ids 0, 1 and 2.
                for (int i = 0; i < currentMenuIndex.getMenuAttributes().getChildren().size(); i++) {
                    topNavView.getMenu().add(Menu.NONE, i,
                                             Menu.NONE, menuIndex.getMenuAttributes().getChildren().get(i)
                                                     .getAttributes().getName());
                }

                Log.i(TAG, "onChanged: " + currentMenuIndex.getMenuAttributes().getChildren()
                        .get(topNavView.getSelectedItemId()));

                // Because the selected item id doubles as the index, this loads the pages of the
                // currently selected bar item into the adapter.
                menuSectionsPagerAdapter.setChildIndexes(currentMenuIndex.getMenuAttributes().getChildren()
                                                                 .get(topNavView.getSelectedItemId()));

                viewPager2.setAdapter(menuSectionsPagerAdapter);
                // The true argument makes the mediator follow adapter data changes; onConfigureTab
                // runs once per page position when the mediator is attached.
                tabMediator = new TabLayoutMediator(tabs, viewPager2, true,
                                                    new TabLayoutMediator.TabConfigurationStrategy() {
                                                        @Override
                                                        public void onConfigureTab(TabLayout.Tab tab, int position) {
                                                            // A new view is created to contain the tab icons.
                                                            View tabView = menuSectionsPagerAdapter.getTabView(position);
                                                            if (menuSectionsPagerAdapter.getIconLink(position) != null) {
                                                                // Loading the icon with the authorization header.
                                                                GlideUrl glideUrl =
                                                                        new GlideUrl(menuSectionsPagerAdapter
                                                                                             .getIconLink(position),
                                                                                     new LazyHeaders.Builder()
                                                                                             .addHeader("Authorization",
                                                                                                        credentials)
                                                                                             .build());
                                                                Glide.with(MenuFragment.this)
                                                                        .load(glideUrl)
                                                                        .fitCenter()
                                                                        .into((ImageView) tabView.findViewById(R.id.tab_bar_icon));
                                                            } else {
                                                                // When the tab value for the icon is empty,
                                                                // an alternative
                                                                // string placeholder is used.
                                                                TextView text = tabView.findViewById(R.id.tab_bar_title);
                                                                text.setText(R.string.menu_promotions);
                                                                // setTextSize with a single argument uses
                                                                // scaled-pixel units, so this is 24sp.
                                                                text.setTextSize(24);
                                                            }
                                                            // The custom view is what onTabSelected and
                                                            // onTabUnselected later reach through getCustomView
                                                            // to find the title and icon.
                                                            tab.setCustomView(tabView);
                                                        }
                                                    });
                // Attaching builds the tabs from the adapter's current item count; it must come
                // before the bar selection below, because that selection runs setChildMenuTabs,
                // which detaches this mediator.
                tabMediator.attach();
                // A requested bar item is applied only now that the mediator and menu data are in
                // place; setting it runs the navigation listener, which rebuilds the tabs.
                if (getSelectedMenu() != MenuFragment.NOT_SET) {
                    topNavView.setSelectedItemId(getSelectedMenu());
                }
                // Selected tabs get a tinted icon and a primary-colored title; unselected tabs get
                // the icon reloaded untinted and a different title color.
                tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // While the tabs are hidden, which is the case for bar item 0, selection
                        // changes leave the tab views untouched.
                        if (tabs.getVisibility() != View.GONE) {
                            // Store the view for the selected tabs icon layout.
                            View selectedTabView = tab.getCustomView();
                            // Title for our current tab.
                            TextView textView = selectedTabView.findViewById(R.id.tab_bar_title);
                            // Icon for our current tab.
                            ImageView imageView = selectedTabView.findViewById(R.id.tab_bar_icon);

                            Log.i(TAG, "onTabSelected: " + menuSectionsPagerAdapter
                                    .getIconLink(tab.getPosition()));

                            // Loading the icon without the authorization header. A tab without
                            // an icon link (see onConfigureTab) gives Glide a null model, which
                            // leaves the icon empty.
                            GlideUrl glideUrl = menuSectionsPagerAdapter.getIconLink(tab.getPosition()) == null ? null :
                                    new GlideUrl(menuSectionsPagerAdapter
                                                         .getIconLink(tab.getPosition()));
                            Glide.with(MenuFragment.this)
                                    .load(glideUrl)
                                    .fitCenter()
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                    Target<Drawable> target, boolean isFirstResource) {
                                            // Returning false lets Glide's normal failure handling
                                            // for the target still run.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable d, Object model,
                                                                       Target<Drawable> target, DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            // LightingColorFilter multiplies each RGB channel by
                                            // the first color and then adds the second;
                                            // multiplying by black gives zero, so every pixel's
                                            // color becomes the primary color while alpha is kept,
                                            // turning the icon into a one-color silhouette.
                                            d.setColorFilter(new LightingColorFilter(Color.BLACK,
                                                                                     getActivity().getColor(R.color.colorPrimary)));
                                            // Returning false lets Glide go on and put the tinted
                                            // drawable into the target.
                                            return false;
                                        }
                                    })
                                    .into((ImageView) selectedTabView.findViewById(R.id.tab_bar_icon));

                            textView.setTextColor(getContext().getColor(R.color.colorPrimary));
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Store the view for the selected tabs icon layout.
                        View selectedTabView = tab.getCustomView();
                        // Title for our current tab.
                        TextView textView = selectedTabView.findViewById(R.id.tab_bar_title);
                        // Loading the icon with the authorization header; none for a tab without
                        // an icon link.
                        GlideUrl glideUrl = menuSectionsPagerAdapter.getIconLink(tab.getPosition()) == null ? null :
                                new GlideUrl(menuSectionsPagerAdapter
                                                     .getIconLink(tab.getPosition()),
                                             new LazyHeaders.Builder()
                                                     .addHeader("Authorization",
                                                                credentials)
                                                     .build());
                        // A fresh load replaces the tinted drawable left by onTabSelected with an
                        // untinted one.
                        Glide.with(MenuFragment.this)
                                .load(glideUrl)
                                .fitCenter()
                                .into((ImageView) selectedTabView.findViewById(R.id.tab_bar_icon));
                        textView.setTextColor(getContext().getColor(R.color.black_overlay_special));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                // A requested tab is applied after the listener is in place: setScrollPosition
                // moves the indicator and marks the tab, and setCurrentItem moves the pager to the
                // same page.
                if (getSelectedTab() != MenuFragment.NOT_SET) {
                    tabs.setScrollPosition(getSelectedTab(), 0f, true);
                    viewPager2.setCurrentItem(getSelectedTab());
                }
            }
        });

        // This listener changes tab visibility and page content whenever a bar item is picked.
        topNavView.setOnNavigationItemSelectedListener(topOnNavigationItemSelectedListener);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Initializes views.
     *
     * @param view - view to initialize
     */
    private void initializeViews(View view) {
        topNavView = view.findViewById(R.id.top_nav_home_view);
        viewPager2 = view.findViewById(R.id.view_pager);
        tabs = view.findViewById(R.id.child_menu_tabs);
        // Tabs are hidden at start; the first menu item shows no tabs.
        tabs.setVisibility(View.GONE);
    }

    /**
     * Bar item 0 shows its pages without tabs, and any other item shows tabs. Returning true marks
     * the picked item as selected in the bar.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener topOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            int menuItemId = item.getItemId();
            Log.i(TAG, "onNavigationItemSelected: " + item.getItemId());
            if (menuItemId == 0) {
                tabs.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
            }

            setChildMenuTabs(menuItemId);

            // The count is read after setChildMenuTabs has reattached the mediator, so it reflects
            // the new item's tabs. Fewer than four visible tabs share the width evenly, while more
            // tabs or hidden tabs use the scrollable mode. Example: an item with 3 children gives
            // 3 tabs and MODE_FIXED; 5 children give MODE_SCROLLABLE.
            if (tabs.getTabCount() < 4 && tabs.getVisibility() == View.VISIBLE) {
                tabs.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            return true;
        }
    };

    /**
     * Sets the child indexes of the selected menu item to the pager adapter
     * and reattaches the tabs.
     *
     * @param id - id for the current item.
     */
    private boolean setChildMenuTabs(int id) {
        // Detaching before swapping the data stops the mediator from tracking the old pages;
        // reattaching below rebuilds every tab from the new data, calling onConfigureTab for each
        // position.
        tabMediator.detach();

        // Item 0 passes its child index itself, while other items pass that child's own children.
        // Example: id 2 passes getChildren().get(2).getAttributes().getChildren().
        // currentMenuIndex must already be set by onChanged.
        if (id == 0) {
            menuSectionsPagerAdapter.setChildIndexes(currentMenuIndex.getMenuAttributes().getChildren().get(id));
        } else {
            menuSectionsPagerAdapter.setChildIndexes(currentMenuIndex.getMenuAttributes().getChildren()
                                                             .get(id).getAttributes().getChildren());
        }

        menuSectionsPagerAdapter.notifyDataSetChanged();
        // Setting the adapter again rebinds the pager, so its pages are rebuilt from the new data.
        viewPager2.setAdapter(menuSectionsPagerAdapter);

        tabMediator.attach();

        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets the selected item of the top navigation view.
     *
     * @param selectedMenuItemId - id of the selected item.
     */
    public void setSelectedMenu(int selectedMenuItemId) {
        // Only stored here; it takes effect when the next menu emission reaches onChanged. Valid
        // ids are bar positions starting at 0.
        this.selectedMenuItemId = selectedMenuItemId;
    }

    /**
     * Returns which item is selected.
     *
     * @return top menu selected item id.
     */
    public int getSelectedMenu() {
        return selectedMenuItemId;
    }

    /**
     * Sets the selected tab.
     *
     * @param selectedTab - position of the selected tab.
     */
    public void setSelectedTab(int selectedTab) {
        // Stored for onChanged, which scrolls the tabs and the pager to this position; NOT_SET
        // leaves the default selection.
        this.selectedTabId = selectedTab;
    }

    /**
     * Returns which tab is selected.
     *
     * @return selected tab id.
     */
    public int getSelectedTab() {
        return selectedTabId;
    }
}
