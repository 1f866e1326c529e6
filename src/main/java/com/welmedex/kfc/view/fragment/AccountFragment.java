/*
 * Shows a tabbed profile screen: a TabLayout bound to a ViewPager2, whose pages and custom tab
 * views come from ProfileSectionsPagerAdapter. onCreate reads an optional requested tab from the
 * arguments, gets the AccountViewModel, builds the adapter on the child fragment manager and asks
 * for the current customer. onCreateView then wires the pager, the mediator and a selection
 * listener that swaps each tab's icon and title color. Every selection is saved to shared
 * preferences, so the next view starts on the saved tab, unless a tab passed to newInstance(int)
 * overrides it. Both icon arrays are indexed by tab position, so they need one entry per page.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.ProfileSectionsPagerAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.viewmodel.AccountViewModel;

import okhttp3.Credentials;

public class AccountFragment extends BaseFragment {

    private static final String TAG = AccountFragment.class.getSimpleName();

    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");

    // Constant for TabPosition
    private static final String ARG_TAB_SELECT = "account-tab-select";
    // Tab position select
    private int mTabSelect = -1;

    private AccountViewModel accountViewModel;

    // FragmentManager
    private FragmentManager fragmentManager;

    // TabLayout
    private TabLayout tabs;
    private TabLayoutMediator tabMediator;

    // ViewPager
    private ViewPager2 profileViewPager2;
    /**
     * Created in onCreate, before any view exists, so onCreateView can hand it straight to the
     * pager and the mediator.
     */
    private ProfileSectionsPagerAdapter profileSectionsPagerAdapter;

    // Tab Icons
    private int[] profileTabIcons = {R.drawable.ic_profile_mode_edit_inactive,
                                     R.drawable.ic_profile_place_inactive,
                                     R.drawable.ic_profile_kfc_inactive,
                                     R.drawable.ic_profile_shopping_cart_inactive,
                                     R.drawable.ic_profile_invoice_inactive};

    // Tab Active Icons
    private int[] profileTabIconsActive = {R.drawable.ic_profile_mode_edit_active,
                                           R.drawable.ic_profile_place_active,
                                           R.drawable.ic_profile_kfc_active,
                                           R.drawable.ic_profile_shopping_cart_active,
                                           R.drawable.ic_profile_invoice_active};

    // Use this instance to open certain TabPosition
    public static AccountFragment newInstance(final int tabPosition) {

        // The position goes into the arguments bundle so it survives fragment recreation; onCreate
        // copies it into mTabSelect.
        final AccountFragment fragment = new AccountFragment();
        final Bundle args = new Bundle();

        args.putInt(ARG_TAB_SELECT, tabPosition);
        fragment.setArguments(args);

        return fragment;
    }

    // Use this instance of the fragment.
    public static AccountFragment newInstance() {
        // Without arguments mTabSelect stays -1, so only the saved tab position is selected.
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 if the key is absent from a non-null bundle.
        if (getArguments() != null) {
            mTabSelect = getArguments().getInt(ARG_TAB_SELECT);
        }

        // Initialize Model
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel.class);

        // Initialize Fragment manager
        fragmentManager = getChildFragmentManager();
        // Init adapter
        profileSectionsPagerAdapter = new ProfileSectionsPagerAdapter(getContext(), fragmentManager, getLifecycle());

        // Starts the current-customer request once per fragment creation, before the view is
        // built.
        accountViewModel.requestForCurrentCustomer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view that still has focus in the host activity owns the soft keyboard. Hiding
        // through its window token closes any keyboard that an input on one of the pages left
        // open.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.account_fragment, container, false );

        initializeViews(view);

        // The adapter must be set before attach(), because the mediator builds one tab per adapter
        // item and fails without an adapter.
        profileViewPager2.setAdapter(profileSectionsPagerAdapter);

        // The third argument turns on auto-refresh, so tabs are rebuilt through onConfigureTab
        // whenever the adapter's data changes.
        tabMediator = new TabLayoutMediator(tabs, profileViewPager2, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                View customTab = profileSectionsPagerAdapter.getTabView(position);
                // Only the tab at position 2 gets a wider icon box of 44 by 24 dp. applyDimension
                // multiplies by the screen density, so at density 2.0 the box is 88 by 48 px.
                if (position == 2) {
                    // Adjust custom view size
                    ImageView customIcon = customTab.findViewById(R.id.tab_profile_bar_icon);
                    ViewGroup.LayoutParams params = customIcon.getLayoutParams();
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, displayMetrics);

                    params.height = height;
                    params.width = width;
                    customIcon.setLayoutParams(params);
                }

                //Making Custom build in TabLayout
                tab.setCustomView(customTab);
            }
        });

        // attach() creates one tab per page, calling onConfigureTab for each, and keeps swipes and
        // tab selection in step.
        tabMediator.attach();

        // on Tab selected listener
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // This is the view set in onConfigureTab, so the title and icon ids of the
                // adapter's tab layout are found inside it.
                View view = tab.getCustomView();

                TextView text = view.findViewById(R.id.tab_profile_bar_title);
                ImageView icon = view.findViewById(R.id.tab_profile_bar_icon);

                text.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                // The active icon is looked up by position, so the position must fall inside the
                // five-entry array.
                icon.setImageResource(profileTabIconsActive[tab.getPosition()]);

                // Passing false turns off smooth scrolling, so picking a distant tab jumps
                // straight to its page.
                profileViewPager2.setCurrentItem(tab.getPosition(), false);

                // Save currently active tab position
                saveTabPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the inactive color and icon on the tab being left, so only one tab
                // looks active at a time.
                View view = tab.getCustomView();

                TextView text = view.findViewById(R.id.tab_profile_bar_title);
                ImageView icon = view.findViewById(R.id.tab_profile_bar_icon);

                text.setTextColor(ContextCompat.getColor(getContext(), R.color.black_overlay_special));
                icon.setImageResource(profileTabIcons[tab.getPosition()]);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //nothing for now
            }
        });

        // Select the saved tab position
        tabs.getTabAt(getTabPosition()).select();

        // Select tab for opening certain position
        if (mTabSelect >= 0) {
            // This runs after the saved tab is selected, so a tab requested through
            // newInstance(int) wins, and onTabSelected then saves it as the new default.
            tabs.getTabAt(mTabSelect).select();
        }

        return view;
    }

    public void setTabAtPosition(int position) {
        // tabs is assigned only in onCreateView, so this must not be called earlier. The selection
        // goes through the listener, which moves the pager and saves the position.
        tabs.getTabAt(position).select();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initializeViews(View view) {

        tabs = view.findViewById(R.id.child_profile_tabs);
        profileViewPager2 = view.findViewById(R.id.profile_view_pager);

    }

    /**
     * Reassigned on every save and read. Both use the same file and key, so they share one stored
     * position.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Save current selected tab position by {@code account_fragment}
     */
    private void saveTabPosition(int position) {
        try {
            sharedPreferences = getContext().getSharedPreferences("com.welmedex.kfc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("selected_tab_position", position);
            // apply() updates the in-memory values at once and writes to disk later, so an
            // immediate getTabPosition already sees the new value.
            editor.apply();
        } catch (Exception ex) {
            // Any failure, such as getContext() returning null after detach, is only printed, and
            // the position is not stored.
            ex.printStackTrace();
        }
    }

    /**
     * @return the saved tab position with default value {@code 0}
     */
    private int getTabPosition() {
        // Defaults to 0, the first tab, when nothing was saved or reading fails.
        int position = 0;
        try {
            sharedPreferences = getContext().getSharedPreferences("com.welmedex.kfc",
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                position = sharedPreferences.getInt("selected_tab_position", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return position;
    }
}
