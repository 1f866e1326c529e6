/*
 * Shows one menu section as a two-column grid. The section index comes from the arguments set in
 * newInstance, and the items come from a view model scoped to this fragment. Cart contents come
 * from a view model scoped to the activity, so every section page sees the same cart. Both
 * observers push their data into one grid adapter and refresh it. An item click reported by the
 * adapter sets a flag, and only then is the last fully visible position saved; on restore the grid
 * scrolls back to it after a delay.
 */
package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.MenuGridCellRecyclerViewAdapter;
import com.welmedex.kfc.model.CartResponce;
import com.welmedex.kfc.model.MenuTaxonIndex;
import com.welmedex.kfc.viewmodel.CartViewModel;
import com.welmedex.kfc.viewmodel.MenuViewModel;

import java.util.List;

public class MenuSectionPlaceholderFragment extends Fragment implements MenuGridCellRecyclerViewAdapter.OnMenuItemClickListener {

    private static final String TAG = MenuSectionPlaceholderFragment.class.getSimpleName();
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key for the last fully visible grid position. It is written only after an item click,
     * and only when a grid cell is fully visible.
     */
    private static String KEY_RECYCLER_STATE = "key_recycler_state";
    private MenuViewModel menuViewModel;
    private RecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;
    private MenuGridCellRecyclerViewAdapter gridCellAdapter;
    private CartViewModel cartViewModel;
    /**
     * Column count for the grid layout manager created in onCreateView.
     */
    private int numberOfColumns = 2;
    /**
     * Section index sent to the view model; it keeps this default only when the fragment has no
     * arguments.
     */
    private String index = "0";
    /**
     * Position read back from the saved state; it is null until one is found, and it keeps its
     * value across later view restores of the same instance.
     */
    private Integer mListPosition = null;
    /**
     * Set through onMenuItemClick; while it is true, onSaveInstanceState records the scroll
     * position.
     */
    private boolean isItemClicked = false;

    public static MenuSectionPlaceholderFragment newInstance(String index) {
        MenuSectionPlaceholderFragment fragment = new MenuSectionPlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuViewModel = ViewModelProviders.of(this).get(MenuViewModel.class);
        // Activity scope gives this fragment the same CartViewModel as the other fragments of the
        // activity.
        cartViewModel = ViewModelProviders.of(getActivity()).get(CartViewModel.class);

        // The adapter is created only when arguments exist, and both observers use it, so the
        // fragment needs to be built through newInstance.
        if (getArguments() != null) {
            index = getArguments().getString(ARG_SECTION_NUMBER);
            gridCellAdapter = new MenuGridCellRecyclerViewAdapter(getContext(), this);
        }

        // The fragment itself is the owner, so updates keep reaching the adapter while the view is
        // recreated; the adapter outlives each view.
        menuViewModel.getMenuTaxonIndex(index).observe(this, new Observer<List<MenuTaxonIndex>>() {
            @Override
            public void onChanged(List<MenuTaxonIndex> menuTaxonIndices) {
                gridCellAdapter.setMenuTaxonItems(menuTaxonIndices);
                gridCellAdapter.notifyDataSetChanged();
            }
        });

        cartViewModel.getCartResponce().observe(this, new Observer<CartResponce>() {
            @Override
            public void onChanged(CartResponce cartResponce) {
                // A response without a cart is ignored, and the grid keeps its previous cart
                // items.
                if (cartResponce != null && cartResponce.getCart() != null) {
                    gridCellAdapter.setCartItems(cartResponce.getCart().getAttributes().getLineItems().getProducts());
                    gridCellAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isItemClicked) {
            // This is the GridLayoutManager set in onCreateView. The local position shadows the
            // field, so saving never changes the field.
            GridLayoutManager mLayoutManager = (GridLayoutManager)
                    recyclerView.getLayoutManager();
            int mListPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
            if (mListPosition != RecyclerView.NO_POSITION) {
                outState.putInt(KEY_RECYCLER_STATE, mListPosition);
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // The key is removed from the bundle once read, but the field keeps the value.
            if (savedInstanceState.containsKey(KEY_RECYCLER_STATE)) {
                mListPosition = savedInstanceState.getInt(KEY_RECYCLER_STATE);
                savedInstanceState.remove(KEY_RECYCLER_STATE);
            }

            if (mListPosition != null) {
                // Scrolls back to the saved position after a short delay.
                new CountDownTimer(800, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        recyclerView.smoothScrollToPosition(mListPosition);
                    }
                }.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_section_label, container, false);
        recyclerView = view.findViewById(R.id.menu_item_grid_recycler_view);
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter built in onCreate is reused for each new view, so its items carry over when
        // the view is recreated.
        recyclerView.setAdapter(gridCellAdapter);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onMenuItemClick(boolean isItemClicked) {
        // Called by the adapter; the flag holds whatever value the adapter passed last.
        this.isItemClicked = isItemClicked;
    }
}
