/*
 * Feeds a building-type spinner from a fixed list of eight entries whose first entry is a hint
 * prompt. getCount and getItem read that list, and ArrayAdapter's own drop-down view takes its
 * text from getItem, so the empty list held by the parent is never used for rows. The hint row is
 * drawn gray and cannot be picked.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public class AutocompleteBuildingsListAdapter extends ArrayAdapter {

    private static final String TAG = AutocompleteBuildingsListAdapter.class.getSimpleName();
    private List<String> buildingList = Arrays.asList("Тип сграда...","блок","къща","кооперация",
            "магазин","офис","гараж","друго");
    private Context mContext;
    private int itemLayout;


    public AutocompleteBuildingsListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        mContext = context;
        itemLayout = resource;
    }

    @Override
    public int getCount() {
        return buildingList.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return buildingList.get(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The cast holds only if the adapter's layout resource is a bare TextView.
        TextView tv = (TextView) view;
        if(position == 0){
            // Set the hint text color gray
            tv.setTextColor(Color.GRAY);
        }
        else {
            // A recycled view may have been the gray hint, so every other row is set black each
            // time.
            tv.setTextColor(Color.BLACK);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        if(position == 0)
        {
            // Disable the first item from Spinner
            // First item will be use for hint
            return false;
        }
        else
        {
            return true;
        }
    }
}
