/*
 * Shows a list of orders as rows with the order id, a localized delivery-state label and a
 * reformatted completion time, and opens OrderStatusActivity for the order whose row is tapped.
 * The host supplies the rows through setOrderList and a listener through setListener. Both must be
 * set before the RecyclerView binds rows, because binding reads the list and calls the listener's
 * loadMoreOrders on reaching the last row. lastRowAsked limits that call to once per last-row
 * position, so a list that grows by a page moves the trigger to its new end.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Order;
import com.welmedex.kfc.view.activity.OrderStatusActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderCellRecyclerViewAdapter extends RecyclerView.Adapter<OrderCellRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = AddressCellRecyclerViewAdapter.class.getSimpleName();
    /**
     * The list is kept by reference as given to setOrderList. getItemCount and onBindViewHolder
     * read it directly, so it must be non-null before the first layout.
     */
    private List<Order> orderList;
    private Context mContext;
    private OrderListener listener;
    /** The last row that asked for more orders, so an unchanged list does not ask again. */
    private int lastRowAsked = -1;
    public static final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    public static final String DATE_FORMAT_2 = "dd.MM.yyyy HH:mm";

    /**
     * Parses the server timestamp, e.g. "yyyy-MM-dd'T'HH:mm:ss.SSS" becomes "dd.MM.yyyy HH:mm",
     * dropping seconds and milliseconds. SimpleDateFormat is not thread-safe, so both instances
     * are only used inside the synchronized getFormattedTime.
     */
    private SimpleDateFormat oldDateFormat = new SimpleDateFormat(DATE_FORMAT_1, Locale.getDefault());
    private SimpleDateFormat newDateFormat = new SimpleDateFormat(DATE_FORMAT_2, Locale.getDefault());

    /**
     * The context resolves the status strings and starts the status activity, so it must be able
     * to start activities.
     */
    public OrderCellRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_cell, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mItem = orderList.get(position);
        // Binding the last row asks the listener for the next page.
        if (position == orderList.size() - 1 && position != lastRowAsked) {
            lastRowAsked = position;
            listener.loadMoreOrders();
        }
        holder.orderIdTextView.setText(holder.mItem.getId());
        holder.statusTextView.setText(getTranslatedOrderStatus(holder.mItem.getAttributes().getDeliveryState()));
        // This reads the same order as holder.mItem. A null completion time becomes an empty
        // string in getFormattedTime.
        holder.timeTextView.setText(getFormattedTime(orderList.get(position).getAttributes().getCompletedAt()));

        // The click reads holder.mItem when the tap happens, not when the listener is set, so a
        // recycled holder opens the order it was last bound to.
        holder.mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent orderIntent = new Intent(mContext, OrderStatusActivity.class);
                // Only the order id is passed, under the "selected_order_item" key. The activity
                // that is started has to read that same key.
                orderIntent.putExtra("selected_order_item", holder.mItem.getId());
                mContext.startActivity(orderIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mOrderView;
        public final TextView orderIdTextView;
        public final TextView statusTextView;
        public final TextView timeTextView;
        public Order mItem;

        public ViewHolder(View view) {
            super(view);
            mOrderView = view;
            orderIdTextView = view.findViewById(R.id.order_id_text);
            statusTextView = view.findViewById(R.id.order_status_text);
            timeTextView = view.findViewById(R.id.order_time_text);
        }
    }

    /**
     * This replaces every row at once but leaves lastRowAsked as it is. For example, if the old
     * and new lists both have 10 orders and row 9 already asked, binding row 9 again does not call
     * loadMoreOrders.
     */
    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * The listener is not null-checked in onBindViewHolder, so it must be set before the last row
     * is bound.
     */
    public void setListener(OrderListener listener) {
        this.listener = listener;
    }


    /**
     * Synchronized because the two shared SimpleDateFormat instances keep internal state between
     * calls. An order with no completion time shows none; a time in another format is shown as
     * sent.
     */
    public synchronized String getFormattedTime(String deliveryDate) {
        if (deliveryDate == null) {
            return "";
        }
        Date d = null;
        try {
            // DateFormat.parse(String) only needs a matching prefix, so text after the
            // milliseconds is ignored rather than rejected.
            d = oldDateFormat.parse(deliveryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d != null ? newDateFormat.format(d) : deliveryDate;
    }

    /**
     * This maps the three known delivery states to string resources in the current locale. Any
     * other state gets a fixed literal that does not come from resources.
     */
    private String getTranslatedOrderStatus(String item) {

        switch (item) {
            case "preparing":
                return mContext.getResources().getString(R.string.order_status_preparing);
            case "delivering":
                return mContext.getResources().getString(R.string.order_status_delivering);
            case "delivered":
                return mContext.getResources().getString(R.string.order_status_delivered);
            default:
                return "Друго";
        }
    }

    /**
     * loadMoreOrders is called from onBindViewHolder whenever a new last-row position is bound.
     */
    public interface OrderListener {
        void loadMoreOrders();
    }
}
