/*
 * Builds the home screen from two LiveData streams of HomeViewModel: a RecyclerView of home blocks
 * and a LinearLayout rebuilt with one image cell per promo block. The view model is created once
 * per fragment in onCreate, while the observers are attached anew in each onCreateView against the
 * view's lifecycle. Promo images load through Glide with a Basic Authorization header. Tapping a
 * promo hands it to PromoItemActivity through the KFCApplication singleton, and a home block's tap
 * comes back through onOrderButtonPressedListener to HomeActivity.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.HomeBlocksAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.HomeBlocks;
import com.welmedex.kfc.model.PromoBlock;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.view.activity.PromoItemActivity;
import com.welmedex.kfc.viewmodel.HomeViewModel;

import java.util.ArrayList;

import okhttp3.Credentials;

/**
 * Home screen: the home blocks, each opening the screen its deep link names, and below them the
 * promo blocks, each opening its products.
 */
public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * This is the Basic Authorization header value sent with every promo block image request.
     */
    private String credentials = Credentials.basic("YOUR_USERNAME", "YOUR_PASSWORD");
    private HomeViewModel homeViewModel;
    private HomeBlocksAdapter homeBlocksAdapter;
    /**
     * Assigned in onCreateView; showPromoBlocks runs only from an observer bound to the view, so
     * it always finds this set.
     */
    private LinearLayout promoBlocksContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the fragment rather than its view, so the same view model and its data outlive
        // a view that is destroyed and recreated.
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView homeBlocksRecyclerView = view.findViewById(R.id.home_blocks_recycler_view);
        homeBlocksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        homeBlocksAdapter = new HomeBlocksAdapter(getActivity(), onOrderButtonPressedListener);
        homeBlocksRecyclerView.setAdapter(homeBlocksAdapter);
        promoBlocksContainer = view.findViewById(R.id.home_promo_blocks_container);

        // Bound to the view's lifecycle, so the observers go away with the view and a recreated
        // view adds exactly one new pair rather than stacking them.
        homeViewModel.getAllHomeBlocksResponce().observe(getViewLifecycleOwner(), new Observer<HomeBlocks>() {
            @Override
            public void onChanged(HomeBlocks homeBlocks) {
                homeBlocksAdapter.setBlocksList(homeBlocks.getData());
            }
        });
        // Asking for the promo blocks also fetches them.
        homeViewModel.getAllPromoBlocks().observe(getViewLifecycleOwner(), new Observer<ArrayList<PromoBlock>>() {
            @Override
            public void onChanged(ArrayList<PromoBlock> promoBlocks) {
                showPromoBlocks(promoBlocks);
            }
        });
        homeViewModel.getHomeBlocks();

        return view;
    }

    /**
     * One image a block, in the home block's cell layout. A tap stores the block for
     * PromoItemActivity, which fetches its products.
     */
    private void showPromoBlocks(ArrayList<PromoBlock> promoBlocks) {
        // Each emission rebuilds the list from scratch; without this, a second delivery would
        // append a duplicate row of images.
        promoBlocksContainer.removeAllViews();
        for (final PromoBlock promoBlock : promoBlocks) {
            // attachToRoot is false so the cell gets the container's layout params but is added
            // only at the end of the loop.
            View cell = getLayoutInflater().inflate(R.layout.item_image_home_blocks, promoBlocksContainer, false);
            ImageView image = cell.findViewById(R.id.image_home_block);
            GlideUrl glideUrl = new GlideUrl(promoBlock.getLinks().getImage(), new LazyHeaders.Builder()
                    .addHeader("Authorization", credentials)
                    .build());
            // Glide.with(this) ties the request to the fragment, so loads stop with it instead of
            // writing into a dead view.
            Glide.with(this).load(glideUrl).fitCenter().into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is started with no extras; the block travels through the
                    // application singleton, so it must be set before startActivity.
                    KFCApplication.getInstance().setPromoBlock(promoBlock);
                    startActivity(new Intent(getActivity(), PromoItemActivity.class));
                }
            });
            promoBlocksContainer.addView(cell);
        }
    }

    /**
     * The host must be a HomeActivity, or the cast throws when a block is tapped.
     */
    private OnOrderButtonPressedListener onOrderButtonPressedListener = new OnOrderButtonPressedListener() {
        @Override
        public void OnButtonOrderPressed(String screen) {
            ((HomeActivity) getActivity()).openScreen(screen);
        }
    };

    /**
     * Called by HomeBlocksAdapter with the tapped block's screen value (utility/DeepLink).
     */
    public interface OnOrderButtonPressedListener {
        void OnButtonOrderPressed(String screen);
    }
}
