package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.MenuIndex;
import com.welmedex.kfc.view.fragment.MenuSectionPlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

/**
 * Class to display the settable fragment container on each tab.
 */
public class MenuSectionsPagerAdapter extends FragmentStateAdapter {

    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    private MenuSectionPlaceholderFragment sectionFragment = null;
    private final Context mContext;
    /**
     * This list belongs to the adapter and is never replaced. The setters copy into it.
     */
    private List<MenuIndex.Child> listChildIndexes = new ArrayList<>();

    public MenuSectionsPagerAdapter(Context context, @NonNull FragmentManager fm, @NonNull Lifecycle lifecycle) {
        super(fm, lifecycle);
        mContext = context;
    }

    /**
     * Set all child elements of the current menu item to populate the tab bar.
     *
     * @param childMenuItems List with all product sections
     */
    public void setChildIndexes(List<MenuIndex.Child> childMenuItems) {
        // A null argument is ignored. Otherwise the items are copied, and the pages and tabs are
        // rebuilt from the copy.
        if (childMenuItems != null) {
            listChildIndexes.clear();
            listChildIndexes.addAll(childMenuItems);
            // Item ids are section ids, so only a section that is still listed keeps its fragment.
            // createFragment runs for every section that does not have one yet.
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Fragments are matched by section id, not by index, so a new list of sections never
        // shows the previous sections' pages.
        return Long.parseLong(listChildIndexes.get(position).getId());
    }

    @Override
    public boolean containsItem(long itemId) {
        for (MenuIndex.Child child : listChildIndexes) {
            if (Long.parseLong(child.getId()) == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overloading method that replaces the content with a single child element.
     *
     * @param listChildIndexes The single product section to show
     */
    public void setChildIndexes(MenuIndex.Child listChildIndexes) {
        if (listChildIndexes != null) {
            this.listChildIndexes.clear();
            // Afterwards exactly one page is left.
            this.listChildIndexes.add(listChildIndexes);
            notifyDataSetChanged();
        }
    }

    /**
     * Inflate one tab view.
     *
     * @param position The position for the specified tab.
     * @return Inflate the tab bar with this view.
     */
    public View getTabView(int position) {
        // Inflated with no parent, because the caller attaches it as a tab's custom view. The
        // position must be below getItemCount.
        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_menu_tab, null);
        TextView tv = view.findViewById(R.id.tab_bar_title);

        // Only position 0 gets the primary colour. The other tabs keep the colour from the layout.
        if (position == 0) {
            // The first tab starts highlighted.
            tv.setText(listChildIndexes.get(position).getAttributes().getName());
            tv.setTextColor(mContext.getColor(R.color.colorPrimary));
        } else {
            tv.setText(listChildIndexes.get(position).getAttributes().getName());
        }
        return view;
    }

    /**
     * Returns the image link for the tab at this position. Loading the icon is up to the caller.
     */
    public String getIconLink(int position) {
        return listChildIndexes.get(position).getLinks().getImage();
    }

    /**
     * Create the fragment for the given tab.
     *
     * @param position The position for the specified tab.
     * @return Create a new fragment instance with the [X] tab index specified.
     */
    @Override
    public Fragment createFragment(int position) {
        // The fragment is filled with all elements of the section by the child's id.
        return MenuSectionPlaceholderFragment.newInstance(listChildIndexes.get(position).getId());
    }

    @Override
    public int getItemCount() {
        // The page count always matches the number of tabs, since both come from the same list.
        return listChildIndexes.size();
    }
}
