package com.welmedex.kfc.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.base.BaseActivity;
import com.welmedex.kfc.utility.DeepLink;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.utility.MenuCategory;
import com.welmedex.kfc.view.fragment.AccountFragment;
import com.welmedex.kfc.view.fragment.CartFragment;
import com.welmedex.kfc.view.fragment.HomeFragment;
import com.welmedex.kfc.view.fragment.IncentiveFragment;
import com.welmedex.kfc.view.fragment.MapFragment;
import com.welmedex.kfc.view.fragment.MenuFragment;
import com.welmedex.kfc.viewmodel.CartViewModel;
import com.welmedex.kfc.viewmodel.RestaurantsViewModel;

/**
 * Main screen: one container for the home, menu, cart, restaurants and account fragments, chosen
 * with the bottom navigation. Each choice shows a new fragment.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private BottomNavigationView bottomNavView;
    private CartViewModel cartViewModel;

    /**
     * Menu section and tab for the next menu fragment (MenuCategory values, -1 for none).
     */
    private int menuSection = -1;
    private int menuTab = -1;

    /**
     * The cart or account item a guest chose; it is shown once the login screen returns logged in.
     */
    private int itemAfterLogin = R.id.navigation_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);

        // Scoped to this activity, so the cart fragment sees the emptied cart.
        cartViewModel = new ViewModelProvider(this).get(CartViewModel.class);
        bottomNavView = findViewById(R.id.bottom_nav_home_view);
        bottomNavView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);

        setFCMUserToken();
        checkForUpdate();
        // Without the location permission no location comes, so the notices go out without a city.
        if (checkPermissions()) {
            getMessages();
        } else {
            requestForLocation(null);
        }
        // The repository stores the list in KFCApplication, where MapFragment reads it.
        new ViewModelProvider(this).get(RestaurantsViewModel.class).getRestauratsList();

        // A recreated screen keeps the fragment it showed.
        if (savedInstanceState == null) {
            // SurveyActivity's incentive code is stored by IncentiveFragment.
            String incentiveCode = getIntent().getStringExtra("kfc_incentive_code");
            if (incentiveCode != null) {
                showFragment(IncentiveFragment.newInstance(incentiveCode));
            } else {
                showFragment(new HomeFragment());
                // navigateToPromo sends "promo"; any other deep link value opens its screen too.
                openScreen(getIntent().getStringExtra("LAUNCH_SCREEN"));
            }
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            int id = item.getItemId();
            // The cart and the profile need a customer: a guest goes to the login screen first.
            if ((id == R.id.navigation_cart || id == R.id.navigation_account)
                    && !KFCApplication.getInstance().getLoginResult().isSuccess()) {
                itemAfterLogin = id;
                navigateToLoginScreen(false);
                return false;
            }

            if (id == R.id.navigation_menu) {
                MenuFragment menuFragment = MenuFragment.newInstance();
                menuFragment.setSelectedMenu(menuSection);
                menuFragment.setSelectedTab(menuTab);
                menuSection = -1;
                menuTab = -1;
                showFragment(menuFragment);
            } else if (id == R.id.navigation_cart) {
                showFragment(CartFragment.newInstance());
            } else if (id == R.id.navigation_restaurants) {
                showFragment(MapFragment.newInstance());
            } else if (id == R.id.navigation_account) {
                showFragment(AccountFragment.newInstance());
            } else {
                showFragment(new HomeFragment());
            }
            return true;
        }
    };

    /**
     * The customer's cart, shared with the fragments: the menu's quantity badges and its city.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
            cartViewModel.getCartRequest(KFCApplication.getInstance().getLoginResult().getAuthToken());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_home_container, fragment).commit();
    }

    /**
     * Selects the bottom navigation item at this position (1 is the menu). The item already shown
     * stays as it is, e.g. the menu at its section when a product screen goes back to the menu.
     */
    public void redirectToMenu(int position) {
        int id = bottomNavView.getMenu().getItem(position).getItemId();
        if (id != bottomNavView.getSelectedItemId()) {
            bottomNavView.setSelectedItemId(id);
        }
    }

    /**
     * Opens what a deep link value (utility/DeepLink) names: a menu section or tab, the talons or
     * the promotions. Other values, and none, change nothing.
     */
    public void openScreen(String screen) {
        if (screen == null) {
            return;
        }
        switch (screen) {
            case DeepLink.TALLONS:
                navigateToTallonsPage();
                break;
            case DeepLink.PROMO:
                openMenuSection(MenuCategory.PROMO, -1);
                break;
            case DeepLink.MENUS:
                openMenuSection(MenuCategory.MENUS, -1);
                break;
            case DeepLink.MENUS_CHICKEN:
                openMenuSection(MenuCategory.MENUS, MenuCategory.CHICKEN_MENUS);
                break;
            case DeepLink.MENUS_SANDWICHES:
                openMenuSection(MenuCategory.MENUS, MenuCategory.SANDWICH_MENUS);
                break;
            case DeepLink.MENUS_BOX:
                openMenuSection(MenuCategory.MENUS, MenuCategory.BOX_MENUS);
                break;
            case DeepLink.BUCKETS:
                openMenuSection(MenuCategory.BUCKETS, -1);
                break;
            case DeepLink.BUCKETS_FOR_TWO:
                openMenuSection(MenuCategory.BUCKETS, MenuCategory.BUCKETS_FOR_TWO);
                break;
            case DeepLink.BUCKETS_FOR_THREE:
                openMenuSection(MenuCategory.BUCKETS, MenuCategory.BUCKETS_FOR_THREE);
                break;
            case DeepLink.BUCKETS_FOR_FOUR:
                openMenuSection(MenuCategory.BUCKETS, MenuCategory.BUCKETS_FOR_FOUR);
                break;
            case DeepLink.ALACARTE:
                openMenuSection(MenuCategory.ALACARTE, -1);
                break;
            case DeepLink.ALACARTE_CHICKEN:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_CHICKEN);
                break;
            case DeepLink.ALACARTE_SANDWICHES:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_SANDWICHES);
                break;
            case DeepLink.ALACARTE_SALADS:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_SALADS);
                break;
            case DeepLink.ALACARTE_GARNISHES:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_GARNISHES);
                break;
            case DeepLink.ALACARTE_DRINKS:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_DRINKS);
                break;
            case DeepLink.ALACARTE_DESSERTS:
                openMenuSection(MenuCategory.ALACARTE, MenuCategory.ALACARTE_DESSERTS);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the menu at a section and tab (MenuCategory values; -1 for none).
     */
    private void openMenuSection(int menu, int tab) {
        menuSection = menu;
        menuTab = tab;
        bottomNavView.setSelectedItemId(R.id.navigation_menu);
    }

    /**
     * The screens answer with result codes: 7788 login, 6969 a bottom item tapped on the product
     * screen, 7789 an address change that empties the cart, 5555 a talon used as promo code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == KeyUtility.KEY_REQUEST_FOR_LOGIN_ACTIVITY_CODE) {
            invalidateOptionsMenu();
            if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
                bottomNavView.setSelectedItemId(itemAfterLogin);
            }
        } else if (resultCode == KeyUtility.KEY_REQUEST_FOR_ITEMSET_ACTIVITY_CODE && data != null) {
            redirectToMenu(data.getIntExtra("redirect_to_menu_screen", 1));
        } else if (resultCode == KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE && data != null && data.getBooleanExtra("is_must_clear_cart", false)) {
            cartViewModel.deleteAllCart(KFCApplication.getInstance().getLoginResult().getAuthToken());
        } else if (resultCode == 5555) {
            bottomNavView.setSelectedItemId(R.id.navigation_cart);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        getMenuInflater().inflate(R.menu.home_more, menu);
        menu.findItem(R.id.action_logout).setVisible(KFCApplication.getInstance().getLoginResult().isSuccess());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_call) {
            callKfcSupport();
        } else if (id == R.id.action_delete_cart) {
            cartViewModel.deleteAllCart(KFCApplication.getInstance().getLoginResult().getAuthToken());
        } else if (id == R.id.action_feedback) {
            navigateToFeedbackScreen();
        } else if (id == R.id.action_facebook) {
            startFollowFacebook();
        } else if (id == R.id.action_instagram) {
            startFollowInstagram();
        } else if (id == R.id.action_youtube) {
            startFollowYouTube();
        } else if (id == R.id.action_snapchat) {
            startFollowSnapChat();
        } else if (id == R.id.action_logout) {
            logoutFromApp();
            invalidateOptionsMenu();
            // The cart and the profile are for customers only.
            bottomNavView.setSelectedItemId(R.id.navigation_home);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
