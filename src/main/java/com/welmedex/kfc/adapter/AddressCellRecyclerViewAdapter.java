/*
 * Lists the customer's saved addresses as cards showing the first name, last name and "city,
 * street number". The default address is drawn with a red border, a visible default label and
 * primary-colored text. Tapping a card opens ChangeAddressActivity for a result, passing that
 * address's id. deleteItem reports the id to the AddressListener set through setListener and then
 * drops the row, so the listener must be set first.
 */
package com.welmedex.kfc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.AddressIndex;
import com.welmedex.kfc.utility.KeyUtility;
import com.welmedex.kfc.view.activity.ChangeAddressActivity;

import java.util.ArrayList;
import java.util.List;

public class AddressCellRecyclerViewAdapter extends RecyclerView.Adapter<AddressCellRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = AddressCellRecyclerViewAdapter.class.getSimpleName();

    /**
     * Starts empty, so getItemCount is 0 until setAddressIndexList is called.
     */
    private List<AddressIndex> addressIndexList = new ArrayList<>();
    private Context mContext;

    private AddressListener listener;

    public AddressCellRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // mItem keeps the bound address, so the click handler reads the id of the row as it is
        // currently bound.
        holder.mItem = addressIndexList.get(position);

        holder.nameTextView.setText(holder.mItem.getAttributes().getFirstName());
        holder.familyTextView.setText(holder.mItem.getAttributes().getLastName());

        if (holder.mItem.getAttributes().getDefault()) {
            holder.mAddressView.setBackground(mContext.getDrawable(R.drawable.recycler_view_item_border_red));
            holder.defaultActiveTextView.setVisibility(View.VISIBLE);
            holder.nameTextView.setTextColor(mContext.getColor(R.color.colorPrimary));
            holder.familyTextView.setTextColor(mContext.getColor(R.color.colorPrimary));
            holder.addressTextView.setTextColor(mContext.getColor(R.color.colorPrimary));
        } else {
            // A recycled row may have shown the default address: the layout's plain look returns.
            holder.mAddressView.setBackground(null);
            holder.defaultActiveTextView.setVisibility(View.GONE);
            holder.nameTextView.setTextColor(Color.BLACK);
            holder.familyTextView.setTextColor(Color.BLACK);
            holder.addressTextView.setTextColor(Color.BLACK);
        }
        // Built as city, street and number: city A, street B and number 5 give "A, B 5".
        holder.addressTextView.setText(holder.mItem.getAttributes().getCityName() + ", " +
                holder.mItem.getAttributes().getStreet() + " " +
                holder.mItem.getAttributes().getStreetNumber());

        holder.mAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address id and a from-cart flag go with the request; mContext is cast to
                // Activity here, so the adapter must be built with an Activity context.
                Intent intent = new Intent(mContext, ChangeAddressActivity.class);
                intent.putExtra("selected_address_to_change", holder.mItem.getId());
                intent.putExtra("address_change_from_cart", true);
                ((Activity) mContext).startActivityForResult(intent, KeyUtility.KEY_REQUEST_FOR_CHANGE_ADDRESS_ACTIVITY_CODE);
            }
        });
    }

    public boolean isDefaultAddress(int position) {
        // Reads the default flag of the address at that row.
        return addressIndexList.get(position).getAttributes().getDefault();
    }

    @Override
    public int getItemCount() {
        return addressIndexList.size();
    }

    public void setAddressIndexList(List<AddressIndex> addressIndexList){
        // The given list itself is kept, so deleteItem later removes from the caller's list too,
        // and that list must allow removal.
        this.addressIndexList = addressIndexList;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return mContext;
    }

    public void deleteItem(int position) {
        // The listener gets the id before the row is removed, while addressIndexList still holds
        // it; notifyItemRemoved then takes out just that row.
        listener.deleteAddressItem(addressIndexList.get(position).getId());
        addressIndexList.remove(position);
        notifyItemRemoved(position);
    }

    public class  ViewHolder extends RecyclerView.ViewHolder {

        public final View mAddressView;
        public final TextView nameTextView;
        public final TextView familyTextView;
        public final TextView defaultActiveTextView;
        public final TextView addressTextView;
        public AddressIndex mItem;

        public ViewHolder(View view) {
            super(view);
            mAddressView = view;
            nameTextView = view.findViewById(R.id.address_name_text);
            familyTextView = view.findViewById(R.id.address_family_text);
            defaultActiveTextView = view.findViewById(R.id.address_default_text);
            addressTextView = view.findViewById(R.id.address_address_text);

        }

    }

    public void setListener(AddressListener listener) {
        // Must be set before deleteItem is called.
        this.listener = listener;
    }

    public interface AddressListener {
        void  deleteAddressItem(String id);
    }

}
