package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.MenuIndex;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

/**
 * Adapter listing the names of the child menu elements as tabs.
 */
public class ChildMenuPagerAdapter extends RecyclerView.Adapter<ChildMenuPagerAdapter.MyViewHolder> {

    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    private Context context;
    /**
     * This list belongs to the adapter and is never replaced. The setters copy into it.
     */
    private List<MenuIndex.Child> listChildIndexesArrayList;

    public ChildMenuPagerAdapter(Context mContext) {
        listChildIndexesArrayList = new ArrayList<>();
        context = mContext;
    }

    /**
     * Set all child elements of the current menu item to populate the tab bar.
     *
     * @param listChildIndexes List with all product sections
     */
    public void setChildIndexes(List<MenuIndex.Child> listChildIndexes) {
        // A null argument leaves the current tabs as they are. The items are copied, so later
        // changes to the caller's list do not show until this is called again.
        if (listChildIndexes != null) {
            listChildIndexesArrayList.clear();
            listChildIndexesArrayList.addAll(listChildIndexes);
            notifyDataSetChanged();
        }
    }

    /**
     * Overloading method that replaces the content with a single child element.
     *
     * @param listChildIndexes The single product section to show
     */
    public void setChildIndexes(MenuIndex.Child listChildIndexes) {
        // The null rule is the same as above. Afterwards the tab bar holds exactly one entry.
        if (listChildIndexes != null) {
            listChildIndexesArrayList.clear();
            listChildIndexesArrayList.add(listChildIndexes);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.custom_menu_tab, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChildMenuPagerAdapter.MyViewHolder holder, int position) {
        // Shows the child's name only. Position is within the copied list's size.
        holder.tvName.setText(listChildIndexesArrayList.get(position).getAttributes().getName());
    }

    @Override
    public int getItemCount() {
        return listChildIndexesArrayList.size();
    }

    /**
     * Class to hold the TextView on the tab bar
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tab_bar_title);
            imageView = itemView.findViewById(R.id.tab_bar_icon);
        }
    }
}
