/*
 * Shows addition products as rows with a remote image, a name and a price, and lets at most one
 * row be checked at a time. selectedPosition is the only selection state. onBindViewHolder draws
 * each row from it. The click handler changes it, redraws the row that was checked through
 * notifyItemChanged, and reports the change with the item's price to the listener. setAdditions
 * supplies the list, and getSelected reads the checked item back.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Product;

import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

public class AdditionsCellRecyclerViewAdapter extends RecyclerView.Adapter<AdditionsCellRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = AdditionsCellRecyclerViewAdapter.class.getSimpleName();

    private Context mContext;
    private List<Product.AdditionItem> additionsList;
    private OnAdditionsItemCheckListener listener;
    /**
     * Index of the checked row, or NO_POSITION when none is checked; only the click handler
     * changes it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Basic-auth header value sent with every image request made in onBindViewHolder.
     */
    private String credentials = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");

    public AdditionsCellRecyclerViewAdapter(Context context, OnAdditionsItemCheckListener listener) {

        mContext = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addition_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = additionsList.get(position);
        GlideUrl glideUrl;
        // The image link is loaded with the Authorization header attached, scaled to fit inside
        // the image view.
        glideUrl = new GlideUrl(holder.mItem.getLinks().getImage(), new LazyHeaders.Builder()
                .addHeader("Authorization", credentials)
                .build());
        Glide.with(mContext)
                .load(glideUrl)
                .fitCenter()
                .into(holder.mImageView);

        holder.titleTextView.setText(additionsList.get(position).getItemAttributes().getName());
        double doubleValue = Double.valueOf(additionsList.get(position).getItemAttributes().getPrice());
        // Two decimals in the device locale, then the currency suffix: a price of 3.5 shows as
        // 3.50лв., or as 3,50лв. where the locale uses a decimal comma.
        holder.priceTextView.setText(String.format(Locale.getDefault(), "%.2f", doubleValue) + "лв.");

        // Rows are recycled, so both the badge and the mask are set on every bind: only the row at
        // selectedPosition shows the badge without the mask.
        if (selectedPosition == RecyclerView.NO_POSITION) {
            holder.mCardBadgeActive.setVisibility(View.GONE);
            holder.inactiveMask.setVisibility(View.VISIBLE);
        } else {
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
                // The clicked row is shown checked at once, before the adapter redraws anything.
                holder.mCardBadgeActive.setVisibility(View.VISIBLE);
                holder.inactiveMask.setVisibility(View.GONE);
                // Clicking a different row moves the selection: the old row is redrawn unchecked,
                // the new index is stored, and the listener gets true with this item's price.
                if (selectedPosition != holder.getAdapterPosition()) {
                    notifyItemChanged(selectedPosition);
                    selectedPosition = holder.getAdapterPosition();
                    listener.onAdditionsItemCheck(true, Double.valueOf(holder.mItem.getItemAttributes().getPrice()));
                } else {
                    // Clicking the checked row again clears the selection: its row is redrawn
                    // unchecked, the listener gets false with the price, and selectedPosition
                    // returns to NO_POSITION.
                    if (holder.mCardBadgeActive.getVisibility() == View.VISIBLE) {
                        notifyItemChanged(selectedPosition);
                        listener.onAdditionsItemCheck(false,Double.valueOf(holder.mItem.getItemAttributes().getPrice()));
                        selectedPosition = RecyclerView.NO_POSITION;
                    } else {
                        notifyItemChanged(selectedPosition);
                        selectedPosition = holder.getAdapterPosition();
                        listener.onAdditionsItemCheck(true, Double.valueOf(holder.mItem.getItemAttributes().getPrice()));
                    }
                }
            }
        });
    }

    public void setAdditions(List<Product.AdditionItem> additions){
        // The list is kept as given, and selectedPosition is left as it was.
        additionsList = additions;
        notifyDataSetChanged();
    }

    public Product.AdditionItem getSelected() {
        // Returns null when nothing is checked.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return additionsList.get(selectedPosition);
        }
        return null;
    }

    public void addListener(OnAdditionsItemCheckListener listener){
        // Replaces the listener given to the constructor.
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // additionsList is assigned only in setAdditions, so that call must come before the view
        // counts rows.
        return additionsList.size();
    }

    public class  ViewHolder extends RecyclerView.ViewHolder {

        public final View mGridView;
        public final TextView priceTextView;
        public final TextView titleTextView;
        public final ImageView mCardBadgeActive;
        public final ImageView mCardBadgeInactive;
        public final ConstraintLayout inactiveMask;
        public final ImageView mImageView;
       public Product.AdditionItem mItem;

        public ViewHolder(View view) {
            super(view);
            mGridView = view;
            titleTextView = view.findViewById(R.id.addition_item_text);
            priceTextView = view.findViewById(R.id.addition_item_price);
            mImageView = view.findViewById(R.id.addition_item_image);
            mCardBadgeActive = view.findViewById(R.id.checkboxImage);
            mCardBadgeInactive = view.findViewById(R.id.inactiveCheckboximage);
            inactiveMask = view.findViewById(R.id.addition_inactive_overlay);
            // Hidden from the start, so a new row shows unchecked until onBindViewHolder sets it.
            mCardBadgeActive.setVisibility(View.GONE);
        }
    }

    public interface OnAdditionsItemCheckListener {
        /**
         * isItemSelected is true when a row becomes checked and false when it is unchecked; price
         * is that row's price parsed with Double.valueOf.
         */
        void onAdditionsItemCheck(boolean isItemSelected, Double price);
    }
}
