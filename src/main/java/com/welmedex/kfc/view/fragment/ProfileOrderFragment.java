/*
 * Shows the order list from ProfileOrderViewModel in a vertical RecyclerView, or an empty-state
 * text when there are no orders. Orders are requested on every resume, on a swipe refresh, and
 * when the adapter calls back through loadMoreOrders. All three requests go through getOrders, and
 * the results come back only through the observed LiveData. The ViewModel and adapter are created
 * in onCreate so they survive view recreation, while the views are looked up and wired again in
 * each onCreateView.
 */
package com.welmedex.kfc.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.OrderCellRecyclerViewAdapter;
import com.welmedex.kfc.model.OrderResponce;
import com.welmedex.kfc.viewmodel.ProfileOrderViewModel;

public class ProfileOrderFragment extends Fragment implements OrderCellRecyclerViewAdapter.OrderListener {

    private static final String TAG = ProfileOrderFragment.class.getSimpleName();

    private ProfileOrderViewModel profileOrderViewModel;
    private OrderCellRecyclerViewAdapter orderAdapter;
    private SwipeRefreshLayout swipeToRefresh;
    private TextView orderEmptyContainer;
    private RecyclerView orderRecyclerView;

    public static ProfileOrderFragment newInstance() {
        return new ProfileOrderFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same ViewModel and its LiveData are returned after a
        // configuration change.
        profileOrderViewModel = ViewModelProviders.of(this).get(ProfileOrderViewModel.class);
        // Built once per fragment instance. onCreate runs after attach, so getContext() is
        // available here; the adapter is set on each new RecyclerView in onCreateView.
        orderAdapter = new OrderCellRecyclerViewAdapter(getContext());
        orderAdapter.setListener(this);
    }

    @Override
    public void onResume() {
        // Requesting on every resume reloads the list whenever the user comes back to this screen,
        // not only on first display.
        profileOrderViewModel.getOrders();
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_order_fragment, container, false);

        swipeToRefresh = view.findViewById(R.id.swipe_refresh_orders);
        orderEmptyContainer = view.findViewById(R.id.text_order_empty_container);
        orderRecyclerView = view.findViewById(R.id.order_recycler_view);

        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        orderRecyclerView.setAdapter(orderAdapter);

        // Observing with the view lifecycle owner ties the observer to this view instance, so
        // recreating the view does not stack duplicate observers.
        profileOrderViewModel.onOrderResponceSuccess().observe(getViewLifecycleOwner(), new Observer<OrderResponce>() {
            @Override
            public void onChanged(OrderResponce orderResponce) {
                // A null response and an empty order list both show the empty text. Both branches
                // stop the refresh spinner, so a swipe refresh always ends when a response
                // arrives.
                if(orderResponce != null && orderResponce.getOrders().size() > 0) {
                    orderEmptyContainer.setVisibility(View.GONE);
                    orderRecyclerView.setVisibility(View.VISIBLE);
                    orderAdapter.setOrderList(orderResponce.getOrders());
                    if(swipeToRefresh.isRefreshing())
                        swipeToRefresh.setRefreshing(false);
                } else {
                    orderEmptyContainer.setVisibility(View.VISIBLE);
                    orderRecyclerView.setVisibility(View.GONE);
                    if(swipeToRefresh.isRefreshing())
                        swipeToRefresh.setRefreshing(false);
                }
            }
        });

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                profileOrderViewModel.getOrders();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adapter callback; it issues the same getOrders request as a resume or refresh, with nothing
     * passed to say which page to load.
     */
    @Override
    public void loadMoreOrders() {
        profileOrderViewModel.getOrders();
    }
}
