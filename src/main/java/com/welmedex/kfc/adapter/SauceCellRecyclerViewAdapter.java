/*
 * Shows sauces in a horizontal list in which at most one is selected, and getSelected returns the
 * selected sauce or null. selectedPosition holds the selection: -1 means none, and binding shows
 * the active badge and hides the inactive mask only for the holder at that position. A tap shows
 * the row's badge at once, notifies the previously selected row so it redraws, and records the new
 * position. setSauceList must run before layout, because counting reads the list.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Product;

import java.util.List;

import okhttp3.Credentials;

public class SauceCellRecyclerViewAdapter extends RecyclerView.Adapter<SauceCellRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = SauceCellRecyclerViewAdapter.class.getSimpleName();
    private List<Product.Sauce> saucesList;
    private Context mContext;
    /**
     * The value -1 means nothing is selected. Any other value is an adapter position, and
     * setSauceList keeps it.
     */
    private int selectedPosition = -1;
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");

    public SauceCellRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sauce_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mItem = saucesList.get(position);
        holder.titleTextView.setText(saucesList.get(position).getAttributes().getName());

        if (selectedPosition == -1) {
            holder.mCardBadgeActive.setVisibility(View.GONE);
            holder.inactiveMask.setVisibility(View.VISIBLE);
        } else {
            // The holder's current adapter position is compared here rather than the position
            // parameter.
            if (selectedPosition == holder.getAdapterPosition()) {
                holder.mCardBadgeActive.setVisibility(View.VISIBLE);
                holder.inactiveMask.setVisibility(View.GONE);
            } else {
                holder.mCardBadgeActive.setVisibility(View.GONE);
                holder.inactiveMask.setVisibility(View.VISIBLE);
            }
        }
        holder.mGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mCardBadgeActive.setVisibility(View.VISIBLE);
                holder.inactiveMask.setVisibility(View.GONE);

                // Example: with row 2 selected, tapping row 5 notifies row 2, which rebinds
                // without its badge, and then stores 5.
                if (selectedPosition != holder.getAdapterPosition()) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = holder.getAdapterPosition();
                } else {
                    // The badge was made visible just above, so tapping the selected row again
                    // notifies that row and sets the selection to -1. When the row rebinds, it
                    // shows as inactive.
                    if (holder.mCardBadgeActive.getVisibility() == View.VISIBLE) {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = -1;
                    } else {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = holder.getAdapterPosition();
                    }
                }
            }
        });
    }


    /**
     * This reads the current list at the stored position, or returns null when the selection is
     * -1.
     */
    public Product.Sauce getSelected() {
        if (selectedPosition != -1) {
            return saucesList.get(selectedPosition);
        }
        return null;
    }

    public void setSauceList(List<Product.Sauce> sauces) {
        saucesList = sauces;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return saucesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mGridView;
        public final TextView titleTextView;
        public final ImageView mCardBadgeInactive;
        public final ImageView mCardBadgeActive;
        public Product.Sauce mItem;
        public ConstraintLayout inactiveMask;

        public ViewHolder(View view) {
            super(view);
            mGridView = view;
            titleTextView = view.findViewById(R.id.sauce_item_text);
            mCardBadgeInactive = view.findViewById(R.id.sauceInactiveCheckboxImage);
            mCardBadgeActive = view.findViewById(R.id.sauceCheckboxImage);
            inactiveMask = view.findViewById(R.id.sauce_inactive_overlay);
            // The active badge starts hidden until onBindViewHolder sets it from selectedPosition.
            mCardBadgeActive.setVisibility(View.GONE);
        }
    }
}
