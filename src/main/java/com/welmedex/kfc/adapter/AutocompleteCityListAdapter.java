/*
 * Feeds a city spinner from States data. addCurrentCityes fills dataList and puts the hint entry
 * first. getItem gives each entry's name for ArrayAdapter's drop-down rows, and getStateData
 * returns the entry itself. The hint at index 0 is drawn gray and cannot be picked.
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

import com.welmedex.kfc.model.States;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteCityListAdapter extends ArrayAdapter {

    private static final String TAG = AutocompleteCityListAdapter.class.getSimpleName();
    private List<States.StateData> dataList = new ArrayList<>();
    /**
     * Hint entry with id "0", placed at index 0 by addCurrentCityes, so getStateData(0) returns
     * it.
     */
    private States.StateData first = new States.StateData("0","state","Избери град...");
    private Context mContext;
    private int itemLayout;
    public AutocompleteCityListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
        mContext = context;
        itemLayout = resource;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return dataList.get(position).getAttributes().getName();
    }

    public States.StateData getStateData(int position){
        return dataList.get(position);
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The cast holds only if the layout resource is a bare TextView.
        TextView tv = (TextView) view;
        if(position == 0){
            // Set the hint text color gray
            tv.setTextColor(Color.GRAY);
        }
        else {
            // Reset to black because a recycled view may have been the gray hint.
            tv.setTextColor(Color.BLACK);
        }
        return view;
    }

    public void addCurrentCityes(List<States.StateData> stateData) {
        dataList.addAll(stateData);
        // Cities are appended, then the hint goes in front: three cities give [hint, c1, c2, c3]
        // and a count of 4. A second call appends after those and inserts another hint at index 0.
        dataList.add(0, first);
        this.notifyDataSetChanged();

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
