/*
 * Lists the user's saved addresses and lets them be removed by swiping or added through a button.
 * The address list is requested on every resume, and one observer handles each response. A
 * non-empty data list fills the recycler view; a response carrying a success flag shows a dialog
 * whose button requests the list again; anything else shows the empty-state text. The adapter is
 * created once per fragment and reports a delete through the AddressListener callback, which
 * forwards the id to the view model.
 */
package com.welmedex.kfc.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.AddressCellRecyclerViewAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.AddressResponce;
import com.welmedex.kfc.model.SwipeController;
import com.welmedex.kfc.utility.PopDialog;
import com.welmedex.kfc.viewmodel.ProfileAddressViewModel;

import java.util.ArrayList;

public class ProfileAddressFragment extends BaseFragment implements AddressCellRecyclerViewAdapter.AddressListener {

    private static final String TAG = ProfileAddressFragment.class.getSimpleName();
    private ProfileAddressViewModel profileAddressViewModel;
    private RecyclerView addressesRecyclerView;
    private ConstraintLayout profileAddressContainer;
    private TextView textEmptyAddresses;
    private AppCompatButton addNewAddressButton;
    private AddressCellRecyclerViewAdapter addressAdapter;
    private ItemTouchHelper itemTouchHelper;
    private SwipeController swipeController;

    public static ProfileAddressFragment newInstance() {
        return new ProfileAddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so loaded addresses survive configuration changes.
        profileAddressViewModel = ViewModelProviders.of(this).get(ProfileAddressViewModel.class);
        // One adapter per fragment instance; each new view reuses it, both in the swipe controller
        // and in the recycler view.
        addressAdapter = new AddressCellRecyclerViewAdapter(getContext());
        addressAdapter.setListener(this);

    }

    @Override
    public void onResume() {
        // Requests the list each time the fragment resumes, so it reflects changes made while the
        // fragment was in the background.
        profileAddressViewModel.getAddresses();
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_address_fragment, container, false);

        profileAddressContainer = view.findViewById(R.id.layout_address_container);
        addressesRecyclerView = view.findViewById(R.id.address_recycler_view);
        textEmptyAddresses = view.findViewById(R.id.text_address_empty_container);
        addNewAddressButton = view.findViewById(R.id.profile_add_new_address_button);

        addressesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The swipe controller wraps the adapter, and ItemTouchHelper feeds swipe gestures on this
        // recycler view to it; both are rebuilt with each view.
        swipeController = new SwipeController(addressAdapter);
        itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(addressesRecyclerView);

        // Bound to the view lifecycle, so the observer goes away with the view and a new one is
        // added for each recreated view.
        profileAddressViewModel.onAddressResponceSuccess().observe(getViewLifecycleOwner(), new Observer<AddressResponce>() {
            @Override
            public void onChanged(AddressResponce addressResponce) {

                // If addressResponce is not null and there is an addresses list,
                // then fill the recycler view.
                if (addressResponce != null && addressResponce.getData() != null &&
                        addressResponce.getData().size() > 0) {
                    textEmptyAddresses.setVisibility(View.GONE);
                    // While the list is shown, the container fills the width and wraps its height;
                    // fresh ConstraintLayout params carry no constraints of their own.
                    profileAddressContainer.setLayoutParams(new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    addressesRecyclerView.setVisibility(View.VISIBLE);
                    addressAdapter.setAddressIndexList(addressResponce.getData());
                    // The adapter is set only once a non-empty list arrives, so until then the
                    // recycler view has no adapter.
                    addressesRecyclerView.setAdapter(addressAdapter);
                } else if (addressResponce != null && addressResponce.getSuccess() != null) {
                    if (addressResponce.getSuccess()) {
                        PopDialog.make()
                                .with()
                                .init(getContext(),
                                      getActivity())
                                .body(addressResponce.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View view) {
                                        // Closing the dialog also requests the list again, so the
                                        // screen reflects the change just reported.
                                        profileAddressViewModel.getAddresses();
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        PopDialog.make()
                                .with()
                                .init(getContext(),
                                      getActivity())
                                .title("Грешка!")
                                .setTitleBackground(R.layout.red_alertdialog_title_bckg)
                                .body(addressResponce.getMessage())
                                .when(new PopDialog.OnPositiveClicked() {
                                    @Override
                                    public void onClicked(DialogInterface dialog, View view) {
                                        profileAddressViewModel.getAddresses();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } else {
                    // A null response, or an empty one without a success flag, shows the
                    // empty-state text, and the adapter holds no address any more.
                    addressAdapter.setAddressIndexList(new ArrayList<>());
                    addressesRecyclerView.setVisibility(View.GONE);
                    textEmptyAddresses.setVisibility(View.VISIBLE);
                }
            }
        });

        addNewAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag depends on whether any address is listed. After the empty branch above
                // the adapter holds an empty list, so true is passed; getItemCount reflects the
                // last list the observer set.
                if (addressAdapter.getItemCount() > 0) {
                    navigateToChangeAddressScreen(false);
                } else {
                    navigateToChangeAddressScreen(true);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Deletes the address with the given id.
     *
     * @param addressId - Id of the address object.
     */
    @Override
    public void deleteAddressItem(String addressId) {
        // Forwards the id to the view model; this fragment does not remove the row itself.
        profileAddressViewModel.deleteAddress(addressId);
    }
}
