/*
 * Displays home blocks as a list of full-width images, each loaded with an Authorization header
 * and tappable. Data comes either from the list constructor or from setBlocksList, which replaces
 * the list and redraws. A tap reports the block's screen attribute to the listener given to the
 * first constructor; the second constructor sets no listener, so its taps do nothing.
 * getDisplaySize needs the adapter's context to be an Activity.
 */
package com.welmedex.kfc.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.HomeBlocks;
import com.welmedex.kfc.view.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

/**
 * Adapter to display the list of the home blocks
 */
public class HomeBlocksAdapter extends RecyclerView.Adapter<HomeBlocksAdapter.ViewHolder> {

    /**
     * Basic authorization value sent with every block image request.
     */
    String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    /**
     * Starts empty, so an adapter built with the listener constructor shows no rows until
     * setBlocksList is called.
     */
    private List<HomeBlocks.HomeBlockData> mBlockList = new ArrayList<>();
    private Context context;
    private Activity activity;
    private HomeFragment.OnOrderButtonPressedListener listener;

    /**
     * Leaves the list empty; data must come later through setBlocksList.
     */
    public HomeBlocksAdapter(@NonNull Context mContext, HomeFragment.OnOrderButtonPressedListener listener) {
        context = mContext;
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference and sets no listener, so a tap on a block does nothing.
     */
    public HomeBlocksAdapter(@NonNull Context mContext, List<HomeBlocks.HomeBlockData> homeBlockDataList) {
        context = mContext;
        mBlockList = homeBlockDataList;
    }

    @NonNull
    @Override
    public HomeBlocksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with no parent, so the layout's own root parameters are dropped; the parameters
        // set below supply the width and height instead.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_home_blocks, null);

        // Full width of the parent and only as tall as the image needs.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );

        itemView.setLayoutParams(params);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeBlocksAdapter.ViewHolder holder, int position) {
        // Stored on the holder so the click handler reads the block bound now, even after the view
        // is recycled.
        holder.mItem = mBlockList.get(position);

        GlideUrl glideUrl = new GlideUrl(holder.mItem.getLinks().getImage(), new LazyHeaders.Builder()
                .addHeader("Authorization", credentials)
                .build());

        Glide.with(context)
                .load(glideUrl)
                .fitCenter()
                .into(holder.mImageView);


        // A tap passes the block's screen attribute to the listener, if there is one, which
        // decides where to go next.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     if (listener != null) {
                                                         listener.OnButtonOrderPressed(holder.mItem.getAttributes().getScreen());
                                                     }
                                                 }
                                             }
        );
    }

    @Override
    public int getItemCount() {
        return mBlockList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public ConstraintLayout homeView;
        public CardView cardView;
        public HomeBlocks.HomeBlockData mItem;
        public View itemView;

        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.image_home_block);
            homeView = view.findViewById(R.id.homeItemLayout);
            this.itemView = view;
        }
    }

    /**
     * Keeps the list by reference and redraws every row.
     */
    public void setBlocksList(List<HomeBlocks.HomeBlockData> homeBlocks) {
        mBlockList = homeBlocks;
        notifyDataSetChanged();
    }

    /**
     * Casts the context to Activity and returns the default display's width in pixels via
     * Display.getSize.
     */
    public int getDisplaySize() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
