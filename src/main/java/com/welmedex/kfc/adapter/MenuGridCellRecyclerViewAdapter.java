/*
 * Shows menu items as grid cells with an image, person icons, a badge text, name and price, plus,
 * for a logged-in user, a count of how many of that item are already in the cart.
 * setMenuTaxonItems sets the items without redrawing, while setCartItems sets the cart products
 * and calls notifyDataSetChanged, so items set first appear once cart items are set. Tapping a
 * cell's container or image notifies the OnMenuItemClickListener and starts ItemSetActivity for a
 * result. The cart is read from the application instance in onCreateViewHolder and reused by later
 * clicks.
 */
package com.welmedex.kfc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Cart;
import com.welmedex.kfc.model.MenuTaxonIndex;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.activity.ItemSetActivity;
import com.welmedex.kfc.viewmodel.CartViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

/**
 * Class to populate the grid View.
 */
public class MenuGridCellRecyclerViewAdapter extends RecyclerView.Adapter<MenuGridCellRecyclerViewAdapter.ViewHolder> {

    /**
     * Basic authorization value sent with every item image request.
     */
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    ConstraintLayout gridCellShadowContainer;
    private List<MenuTaxonIndex> mGridValues = new ArrayList<>();
    /**
     * Cart lines, used only to count how many of each item are in the cart.
     */
    private List<Cart.Product> mProductValues = new ArrayList<>();
    private Context mContext;
    private CartViewModel cartViewModel;
    /**
     * Null until the first holder is created; the click handlers then add the cart's item count to
     * the intent.
     */
    private Cart mCart = null;
    private OnMenuItemClickListener itemPositionListener;

    public MenuGridCellRecyclerViewAdapter(Context mContext, OnMenuItemClickListener itemPosition) {
        this.mContext = mContext;
        this.itemPositionListener = itemPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_grid_cell, parent, false);

        // Refreshed each time a holder is created, not on each bind, so a bind alone does not pick
        // up a newer cart.
        mCart = KFCApplication.getInstance().getCart();
        return new ViewHolder(view);
    }

    /**
     * This method fetches the image from the server and populates the View holder.
     *
     * @param holder   This methos accepts custom View holder.
     * @param position Specifies the position for the current View holder cell.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Hidden first because a recycled holder may still show its previous item's count; it
        // becomes visible again only when this item's count is above zero.
        holder.mCardBadge.setVisibility(View.GONE);
        holder.mItem = mGridValues.get(position);

        GlideUrl glideUrl = new GlideUrl(mGridValues.get(position).getLinks().getTaxonItemImage(),
                new LazyHeaders.Builder()
                        .addHeader("Authorization", credentials)
                        .build());

        // Resize to display all images
        Glide.with(mContext)
                .load(glideUrl)
                .apply(new RequestOptions().override(500, 380))
                .optionalFitCenter()
                .into(holder.mImageView);

        // Set number of persons images
        int personCount = Integer.valueOf(holder.mItem.getAttributes().getPersonNumber());
        // Remove all children before adding the new ones.
        holder.personImageLayout.removeAllViewsInLayout();
        // One person icon per person; a count of zero or less adds none, and a person number that
        // is not an integer throws NumberFormatException above.
        for (int i = 0; i < personCount; i++) {
            ImageView personImage = new ImageView(mContext);
            personImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams personImageLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Negative margins of -6 pixels make neighbouring icons overlap so they pack tightly.
            personImageLayoutParam.setMarginStart(-6);
            personImageLayoutParam.setMarginEnd(-6);
            personImage.setLayoutParams(personImageLayoutParam);
            // Set resource image
            personImage.setImageResource(R.drawable.ic_person);
            holder.personImageLayout.addView(personImage);
        }

        // The count is shown only when the stored login result reports success, so that result
        // must not be null.
        if (KFCApplication.getInstance().getLoginResult().isSuccess()) {
            if (mProductValues != null && mProductValues.size() > 0) {

                int countItemCart = 0;
                // Sums quantities over every cart line whose product id matches this item, so
                // lines of 2 and 1 for one item give a badge of 3.
                for (Cart.Product product : mProductValues) {
                    // The item id is a string parsed to an int here; an id that is not a number
                    // throws NumberFormatException.
                    if (product.getProductAttributes().getProductId() ==
                            Integer.valueOf(mGridValues.get(position).getId()).intValue()) {
                        countItemCart += product.getProductAttributes().getQuantity();
                    }
                }

                // A count of zero leaves the badge hidden from the reset at the top.
                if (countItemCart > 0) {
                    holder.mCardBadge.setVisibility(View.VISIBLE);
                    holder.mCardBadge.setText(String.valueOf(countItemCart));
                }
            }
        }

        // --- Attributes for every GridView cell component ---
        // Set info message for the person package.
        holder.infoReceipe.setText(holder.mItem.getAttributes().getBadge());

        // Set item title
        holder.titleTextView.setText(mGridValues.get(position).getAttributes().getName());

        // Set item price
        double itemPriceInt = Double.valueOf(mGridValues.get(position).getAttributes().getPrice());
        // Two decimals in the default locale with the currency on a second line, so "7.9" shows as
        // "7.90" above the suffix.
        holder.priceTextView.setText(String.format(Locale.getDefault(), "%.2f", itemPriceInt) + "\nлв.");

        // --- On click implementation for the item at position [X] ---
        // Clicking on the item will lunch the activity
        // associated with all product details for this item.
        holder.gridCellShadowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the activity starts, and it must be non-null since
                // no check is made.
                itemPositionListener.onMenuItemClick(true);
                Intent intent = new Intent(mContext, ItemSetActivity.class);
                intent.putExtra("selected_item", holder.mItem.getId());
                // The cart count is added only once a cart is known, so ItemSetActivity must cope
                // with it being absent.
                if (mCart != null) {
                    intent.putExtra("count_items_on_cart", mCart.getAttributes().getItemCount());
                }
                // With CLEAR_TOP and SINGLE_TOP, an ItemSetActivity already in the task gets this
                // intent through onNewIntent and activities above it are closed; mContext must be
                // an Activity for the cast that follows.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) mContext).startActivityForResult(intent, KeyUtility.KEY_REQUEST_FOR_ITEMSET_ACTIVITY_CODE);
            }
        });

        // Same action as the container handler, so a tap on the image also opens the item.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemPositionListener.onMenuItemClick(true);
                Intent intent = new Intent(mContext, ItemSetActivity.class);
                intent.putExtra("selected_item", holder.mItem.getId());
                if (mCart != null) {
                    intent.putExtra("count_items_on_cart", mCart.getAttributes().getItemCount());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Activity) mContext).startActivityForResult(intent, KeyUtility.KEY_REQUEST_FOR_ITEMSET_ACTIVITY_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count comes from the menu items only; cart lines never add rows.
        return mGridValues.size();
    }

    /**
     * Implemented class to control the grid item properties.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mGridView;
        public final TextView titleTextView;
        public final TextView priceTextView;
        public final ImageView mImageView;
        public final TextView mCardBadge;
        public final LinearLayout personImageLayout;
        public final TextView infoReceipe;
        public final ConstraintLayout gridCellShadowContainer;
        /**
         * Set in onBindViewHolder and read by the click handlers when tapped.
         */
        public MenuTaxonIndex mItem;

        public ViewHolder(View view) {
            super(view);
            mGridView = view;
            titleTextView = view.findViewById(R.id.text_grid_cell_product_name);
            priceTextView = view.findViewById(R.id.text_grid_cell_price);
            mImageView = view.findViewById(R.id.item_grig_cell_image);
            mCardBadge = view.findViewById(R.id.cart_badge);
            personImageLayout = view.findViewById(R.id.item_persons_quantity);
            infoReceipe = view.findViewById(R.id.text_item_info_receipe);
            gridCellShadowContainer = view.findViewById(R.id.item_grid_cell_shadow_container);
        }

        @Override
        public String toString() {
            // Appends the shown title to the default holder description.
            return super.toString() + " '" + titleTextView.getText() + "'";
        }
    }

    /**
     * Populate all items for this grid cell view.
     *
     * @param menuTaxonIndexList Received list of item from the server for this item.
     */
    public void setMenuTaxonItems(List<MenuTaxonIndex> menuTaxonIndexList) {
        // No redraw is requested here; the new items show at the next notifyDataSetChanged, such
        // as the one setCartItems makes.
        mGridValues = menuTaxonIndexList;
    }

    /**
     * A null or empty cart list is accepted, since onBindViewHolder skips counting for both, and
     * every cell is redrawn.
     */
    public void setCartItems(List<Cart.Product> cartList) {
        mProductValues = cartList;
        notifyDataSetChanged();
    }

    /**
     * Called with true on each cell tap, just before ItemSetActivity starts.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(boolean isMenuItemClicked);
    }
}
