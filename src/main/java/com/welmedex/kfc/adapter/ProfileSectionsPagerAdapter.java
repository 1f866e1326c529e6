/*
 * Supplies the five profile tabs for a ViewPager2. Each position creates its own fragment, and
 * getTabView builds the matching custom tab header. The three arrays are indexed by tab position
 * and must keep the same length and order, because getItemCount uses the label array's length and
 * createFragment maps positions 0 to 4 to fixed fragments. Only the header built for position 0
 * starts with the active icon and primary text colour; every other header starts inactive.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.welmedex.kfc.R;
import com.welmedex.kfc.view.fragment.ProfileAddressFragment;
import com.welmedex.kfc.view.fragment.ProfileClubFragment;
import com.welmedex.kfc.view.fragment.ProfileEditFragment;
import com.welmedex.kfc.view.fragment.ProfileInvoiceFragment;
import com.welmedex.kfc.view.fragment.ProfileOrderFragment;

import okhttp3.Credentials;

public class ProfileSectionsPagerAdapter extends FragmentStateAdapter {

    /**
     * The label, inactive-icon and active-icon arrays are parallel. For example, index 3 holds the
     * orders label together with the inactive and active cart icons.
     */
    @StringRes
    private int[] profileTabLabels = {
            R.string.profile_tab_edit,
            R.string.profile_tab_addresses,
            R.string.profile_tab_club,
            R.string.profile_tab_orders,
            R.string.profile_tab_invoice
    };

    private int[] profileTabIcons = {
            R.drawable.ic_profile_mode_edit_inactive,
            R.drawable.ic_profile_place_inactive,
            R.drawable.ic_profile_kfc_inactive,
            R.drawable.ic_profile_shopping_cart_inactive,
            R.drawable.ic_profile_invoice_inactive
    };

    private int[] profileTabIconsActive = {
            R.drawable.ic_profile_mode_edit_active,
            R.drawable.ic_profile_place_active,
            R.drawable.ic_profile_kfc_active,
            R.drawable.ic_profile_shopping_cart_active,
            R.drawable.ic_profile_invoice_active
    };
    private final Context mContext;
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");

    /**
     * The FragmentManager and Lifecycle go to FragmentStateAdapter, which uses them to add and
     * save the page fragments.
     */
    public ProfileSectionsPagerAdapter(Context context,
                                       FragmentManager fm,
                                       Lifecycle lifecycle) {
        super(fm, lifecycle);
        mContext = context;
    }

    /**
     * A new header view is inflated on each call. Because the parent is null, layout parameters
     * from the layout root apply only once the tab attaches it. A position outside 0 to 4 throws
     * from the array lookup.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_profile_tab, null);
        TextView mProfileTextView = view.findViewById(R.id.tab_profile_bar_title);
        ImageView mProfileTabImageView = view.findViewById(R.id.tab_profile_bar_icon);
        if (position == 0) {
            mProfileTabImageView.setImageResource(profileTabIconsActive[position]);
            mProfileTextView.setText(profileTabLabels[position]);
            // Context.getColor needs API 23 or higher. This colour marks the first tab as selected
            // when the headers are built.
            mProfileTextView.setTextColor(mContext.getColor(R.color.colorPrimary));
        } else {
            mProfileTabImageView.setImageResource(profileTabIcons[position]);
            mProfileTextView.setText(profileTabLabels[position]);
        }
        return view;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call returns a new fragment instance, as FragmentStateAdapter expects. Positions
        // follow the tab arrays, so position 3 gives the orders fragment.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ProfileEditFragment.newInstance();
                break;
            case 1:
                fragment = ProfileAddressFragment.newInstance();
                break;
            case 2:
                fragment = ProfileClubFragment.newInstance();
                break;
            case 3:
                fragment = ProfileOrderFragment.newInstance();
                break;
            case 4:
                fragment = ProfileInvoiceFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The tab count comes from the labels array, so adding a tab means extending all three
        // arrays and the switch in createFragment.
        return profileTabLabels.length;
    }
}
