/*
 * Binds a list of talons to RecyclerView rows, loading each talon's image with a Basic
 * Authorization header and toggling an overlay when a row is tapped. setTalonList swaps in the
 * backing list and redraws, onCreateViewHolder inflates rows, and onBindViewHolder fills a row
 * from the list entry at its position. A visible talon opens a dark overlay. For usable talons,
 * the overlay's button hands the talon number to the OnTalonsButtonPressedListener given to the
 * constructor. A talon that is not visible sends the tap to LoginActivity instead.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Talons;
import com.welmedex.kfc.view.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

public class TalonsCellRecyclerViewAdapter extends RecyclerView.Adapter<TalonsCellRecyclerViewAdapter.ViewHolder>{

    private static final String TAG = TalonsCellRecyclerViewAdapter.class.getSimpleName();
    private Context mContext;

    private OnTalonsButtonPressedListener listener;
    /**
     * Starts as an empty list, so getItemCount reports zero before the first setTalonList call.
     */
    private List<Talons.Talon> talonList = new ArrayList<>();

    /**
     * A null or empty list is ignored and the previous talons stay on screen. A non-empty list is
     * stored by reference, so later changes the caller makes to it show up on the next bind.
     */
    public void setTalonList(List<Talons.Talon> talonList) {
        if(talonList != null && talonList.size() > 0){
            this.talonList = talonList;
            notifyDataSetChanged();
        }

    }

    /**
     * Built once per adapter and attached as the Authorization header of every image request in
     * onBindViewHolder.
     */
    private String credentials = Credentials.basic("USERNAME","PASSWORD");

    public TalonsCellRecyclerViewAdapter(Context context, OnTalonsButtonPressedListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * Finds the row's child views once per inflated row, so binding needs no lookups. mTalonItem
     * holds the talon currently bound, and the click handlers read it again at tap time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView talonImage;
        public TextView talonCode;
        public TextView textTalonPayDesk;
        public ConstraintLayout talonOverlay;
        public ConstraintLayout talonInactiveOverlay;
        public AppCompatButton useTalonButton;

        public Talons.Talon mTalonItem;
        View talonItemView;

        public ViewHolder(View view) {
            super(view);
            this.talonItemView = view;
            this.talonImage = view.findViewById(R.id.talon_item_image);
            this.talonCode = view.findViewById(R.id.talon_show_code);
            this.textTalonPayDesk = view.findViewById(R.id.text_show_paydesk);
            this.talonOverlay = view.findViewById(R.id.talon_black_frame_overlay);
            this.talonInactiveOverlay = view.findViewById(R.id.talon_inactive_frame_overlay);
            this.useTalonButton = view.findViewById(R.id.add_talon_to_cart_button);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talons_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.mTalonItem = talonList.get(position);

        // GlideUrl carries the header together with the URL, so the image server receives the
        // credentials on each load.
        GlideUrl glideUrl = new GlideUrl(holder.mTalonItem.getLinks().getImage(), new LazyHeaders.Builder().addHeader("Authorization", credentials).build());
        // fitCenter scales the image to fit inside the ImageView without cropping.
        Glide.with(mContext).load(glideUrl).fitCenter().into(holder.talonImage);

        // The dark overlay starts closed, and both branches set the click listener and the
        // inactive overlay every time. Holders are recycled, so a reused view would otherwise keep
        // the previous item's state.
        holder.talonOverlay.setVisibility(View.GONE);
        if(holder.mTalonItem.getAttributes().getVisible())
        {
            holder.talonInactiveOverlay.setVisibility(View.GONE);
            holder.talonItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the overlay: an open overlay closes, and a closed one opens
                    // and refreshes the button below.
                    if(holder.talonOverlay.getVisibility() == View.VISIBLE)
                        holder.talonOverlay.setVisibility(View.GONE);
                    else {
                        holder.talonOverlay.setVisibility(View.VISIBLE);

                        // The use button is shown only for usable talons. Its listener is
                        // reattached on every opening, replacing the previous one, and passes the
                        // talon's number as the coupon.
                        if(holder.mTalonItem.getAttributes().isUsable()){
                            holder.useTalonButton.setVisibility(View.VISIBLE);
                            holder.useTalonButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.OnButtonTalonPressed(holder.mTalonItem.getAttributes().getNumber());
                                }
                            });

                        } else {
                            holder.useTalonButton.setVisibility(View.GONE);
                        }

                    }

                }
            });
        } else {
            holder.talonInactiveOverlay.setVisibility(View.VISIBLE);
            // Tapping a talon that is not visible opens the login screen. CLEAR_TOP with
            // SINGLE_TOP reuses a LoginActivity already in the task and closes the activities
            // above it.
            holder.talonItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(loginIntent);
                }
            });
        }

        // Set after the branches so the number and title always match the item bound on every
        // rebind.
        holder.talonCode.setText(holder.mTalonItem.getAttributes().getNumber());
        holder.textTalonPayDesk.setText(holder.mTalonItem.getAttributes().getTitle());

    }

    @Override
    public int getItemCount() {
        return talonList != null ? talonList.size() : 0;
    }

    /**
     * Callback supplied to the constructor and invoked only from the use button of a usable,
     * visible talon.
     */
    public interface OnTalonsButtonPressedListener{
        void OnButtonTalonPressed(String coupon);
    }



}
