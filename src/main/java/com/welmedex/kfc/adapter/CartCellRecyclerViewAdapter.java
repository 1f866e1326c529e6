/*
 * Shows each cart product as a row with its image, name, line total and quantity, and turns taps
 * on the row's decrease, increase and remove controls into small JSON bodies handed to a listener.
 * setCartProductItems replaces the list and redraws every row. onBindViewHolder reads the product
 * for its position, loads its image with an Authorization header, fills the texts and wires the
 * three click handlers. The adapter never changes a quantity itself, and the listener from
 * addInteractionListener must be set before any control is tapped.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.JsonObject;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Credentials;

/**
 * Class to populate the cart recycle view.
 */
public class CartCellRecyclerViewAdapter extends RecyclerView.Adapter<CartCellRecyclerViewAdapter.ViewHolder> {

    /**
     * Basic authorization value, built once per adapter and sent as the Authorization header with
     * every image request in onBindViewHolder.
     */
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    /**
     * Starts empty so getItemCount returns 0 before any data arrives.
     */
    private List<Cart.Product> cartProductList = new ArrayList<>();
    private Context mContext;
    private OnItemClickInteractionsListener itemClickInteractionsListener;
    private static final String TAG = CartCellRecyclerViewAdapter.class.getSimpleName();

    /**
     * The given list is kept by reference, not copied, and every row is redrawn.
     */
    public void setCartProductItems(List<Cart.Product> cartProducts) {
        cartProductList = cartProducts;
        notifyDataSetChanged();
    }

    public CartCellRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void addInteractionListener(CartCellRecyclerViewAdapter.OnItemClickInteractionsListener itemClickInteractionsListener) {
        this.itemClickInteractionsListener = itemClickInteractionsListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cart_item_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * This method fetches the image from the server and populates the View holder.
     *
     * @param holder   This methos accepts custom View holder.
     * @param position Specifies the position for the current View holder cell.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Kept on the holder so the click handlers read the product bound to this row at tap time,
        // even after the view is recycled.
        holder.mItem = cartProductList.get(position);

        // Captured once per bind, so each handler works from the quantity shown: with 3, taps ask
        // for 2 or 4 until the row is bound again.
        final int quantityCart = holder.mItem.getProductAttributes().getQuantity();

        GlideUrl glideUrl = new GlideUrl(holder.mItem.getLinks().getImage(), new LazyHeaders.Builder()
                .addHeader("Authorization", credentials)
                .build());

        Glide.with(mContext)
                .load(glideUrl)
                .fitCenter()
                .into(holder.mImageView);

        holder.titleTextView.setText(holder.mItem.getProductAttributes().getName());
        // Line total is unit price times quantity, see calculateItemSum.
        String calculatedItemSum = calculateItemSum(holder.mItem.getProductAttributes().getPrice(),
                quantityCart);
        holder.priceTextView.setText(calculatedItemSum);
        holder.quantitiTextView.setText(String.valueOf(quantityCart));

        // On click to change the cart item quantity View.
        holder.mCartDecreaseBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrease stops at 1, so a tap at quantity 1 sends nothing and an item leaves the
                // cart only through the remove control.
                if (quantityCart > 1) {
                    JsonObject postParam = new JsonObject();
                    postParam.addProperty("id", holder.mItem.getId());
                    postParam.addProperty("quantity", quantityCart - 1);
                    itemClickInteractionsListener.onInteractQuantityClick(postParam);
                }
            }
        });

        holder.mCartEncreaseBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No upper limit is checked before asking for one more.
                int quantityCartEncrease = quantityCart + 1;
                JsonObject postParam = new JsonObject();
                postParam.addProperty("id", holder.mItem.getId());
                postParam.addProperty("quantity", quantityCartEncrease);
                itemClickInteractionsListener.onInteractQuantityClick(postParam);
            }
        });

        // On click to remove item from the cart.
        holder.mCartRemoveBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal sends only the id, with no quantity.
                JsonObject postParam = new JsonObject();
                postParam.addProperty("id", holder.mItem.getId());
                itemClickInteractionsListener.onDeleteItemClick(postParam);
            }
        });
    }

    /**
     * Parses the price as a double, multiplies by the quantity, formats two decimals in the
     * default locale and appends a fixed currency suffix; "4.5" with 3 gives "13.50", or "13,50"
     * where the locale uses a decimal comma. A price that is not a number throws
     * NumberFormatException.
     */
    private String calculateItemSum(String itemPrice, int itemCombo) {
        Double itemPriceInt = Double.valueOf(itemPrice);
        double sum = itemPriceInt * itemCombo;
        return String.format(Locale.getDefault(), "%.2f", sum) + " лв.";
    }

    @Override
    public int getItemCount() {
        return cartProductList.size();
    }

    /**
     * Every child view is looked up once when the holder is created, so binds do not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mCartView;
        public final TextView titleTextView;
        public final TextView priceTextView;
        public final ImageView mImageView;
        public final ImageView mCartEncreaseBadge;
        public final ImageView mCartDecreaseBadge;
        public final ImageView mCartRemoveBadge;
        public final TextView quantitiTextView;
        /**
         * Null until the holder is first bound.
         */
        public Cart.Product mItem;

        public ViewHolder(View view) {
            super(view);
            mCartView = view;
            titleTextView = view.findViewById(R.id.cart_item_title);
            priceTextView = view.findViewById(R.id.cart_item_price);
            mImageView = view.findViewById(R.id.cart_item_image);
            mCartEncreaseBadge = view.findViewById(R.id.cart_add_quantity);
            mCartDecreaseBadge = view.findViewById(R.id.cart_remove_quantity);
            mCartRemoveBadge = view.findViewById(R.id.cart_item_cancel);
            quantitiTextView = view.findViewById(R.id.cart_text_quantity);
        }
    }

    /**
     * Receives the JSON bodies built by the handlers: {"id", "quantity"} for a quantity change and
     * {"id"} for removal.
     */
    public interface OnItemClickInteractionsListener {
        void onDeleteItemClick(JsonObject postParam);
        void onInteractQuantityClick(JsonObject postParam);
    }
}
