/*
 * Backs a street autocomplete dropdown with address search results. The count, item text and row
 * views all come from dataAddressList, which setAddressStreetDataList fills; the string list
 * handed to the constructor is not used for them. getSelectedItem returns the full search entry
 * behind a row.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.AddressSearch;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteAStreetListAdapter extends ArrayAdapter {

    private static final String TAG = AutocompleteAStreetListAdapter.class.getSimpleName();
    private List<AddressSearch.SearchData> dataAddressList = new ArrayList<>();
    private Context mContext;
    private int itemLayout;
    private List<String> resultData = new ArrayList<>();


    public AutocompleteAStreetListAdapter(Context context, int resource, List<String> strings) {
        super(context, resource, strings);
        resultData = strings;
        mContext = context;
        itemLayout = resource;
    }

    public void setAddressStreetDataList(List<AddressSearch.SearchData> list){
        // Each call replaces the previous results with the given list's entries; no change
        // notification is sent here.
        dataAddressList.clear();
        dataAddressList.addAll(list);
    }

    @Override
    public int getCount() {
        return dataAddressList.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Returns only the street name; getSelectedItem gives the whole entry.
        return dataAddressList.get(position).getAttributes().getStreet();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_autocomplete_dropdown, parent, false);
        }
        TextView dataStreetText = convertView.findViewById(R.id.text_autocomplete_dropdown);
        dataStreetText.setText(dataAddressList.get(position).getAttributes().getStreet());

        return convertView;
    }

    public AddressSearch.SearchData getSelectedItem(int position) {
        return dataAddressList.get(position);
    }
}
