/*
 * Lists the products of one order. Each row shows the quantity, the name, an image loaded by Glide
 * with a Basic Authorization header, and a nested ListView of the item's additions. setOrderList
 * must be called before layout, because counting and binding read the list directly.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Order;

import java.util.List;

import okhttp3.Credentials;

public class OrderItemCellRecyclerViewAdapter extends RecyclerView.Adapter<OrderItemCellRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = AddressCellRecyclerViewAdapter.class.getSimpleName();
    private List<Order.OrderItem> orderItemList;
    private Context mContext;
    /**
     * This single field is reused on every bind and is replaced each time with a fresh
     * ArrayAdapter for that row. After binding it refers only to the most recently bound row's
     * additions.
     */
    private ArrayAdapter<String> additiionListAdapter;

    /**
     * The header value is built once per adapter and sent as the Authorization header with every
     * image request.
     */
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");

    public OrderItemCellRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_cell_product, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mItem = orderItemList.get(position);

        // ArrayAdapter shows each addition's toString in item_order_addition, so that layout's
        // root has to be a TextView.
        additiionListAdapter = new ArrayAdapter<>(mContext, R.layout.item_order_addition, holder.mItem.getAttributes().getAdditions());
        holder.additionList.setAdapter(additiionListAdapter);

        // GlideUrl with LazyHeaders attaches the header to the image request. fitCenter scales the
        // image to fit inside the ImageView without cropping.
        GlideUrl glideUrl = new GlideUrl(holder.mItem.getLinks().getImage(),
                new LazyHeaders.Builder().addHeader("Authorization", credentials).build());

        Glide.with(mContext).load(glideUrl).fitCenter().into(holder.mImageView);

        // The quantity gets an "x" prefix; for example, 3 becomes "x3".
        holder.orderQuantityTextView.setText("x" + holder.mItem.getAttributes().getQuantity());
        holder.orderTitleTextView.setText(holder.mItem.getAttributes().getName());
        holder.additionList.setAdapter(additiionListAdapter);
    }

    @Override
    public int getItemCount() {
        return orderItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mOrderItemView;
        public final TextView orderQuantityTextView;
        public final TextView orderTitleTextView;
        public final ImageView mImageView;
        public final ListView additionList;
        public Order.OrderItem mItem;

        public ViewHolder(View view) {
            super(view);
            mOrderItemView = view;
            orderQuantityTextView = view.findViewById(R.id.item_quantity_product);
            orderTitleTextView = view.findViewById(R.id.item_quantity_title_product);
            mImageView = view.findViewById(R.id.product_item_image);
            additionList = view.findViewById(R.id.addition_order_list);
        }
    }

    public void setOrderList(List<Order.OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
        notifyDataSetChanged();
    }
}
