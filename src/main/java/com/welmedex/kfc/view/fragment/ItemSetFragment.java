/*
 * Inflates item_set_fragment as its view and, once the host activity is created, gets an
 * ItemSetViewModel scoped to this fragment.
 */
package com.welmedex.kfc.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.welmedex.kfc.R;
import com.welmedex.kfc.viewmodel.ItemSetViewModel;

public class ItemSetFragment extends Fragment {

    private ItemSetViewModel mViewModel;

    public static ItemSetFragment newInstance() {
        return new ItemSetFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_set_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) gives back the same instance across configuration changes
        // while this fragment remains in scope.
        mViewModel = ViewModelProviders.of(this).get(ItemSetViewModel.class);
    }

}
