/*
 * RecyclerView item decoration for the map list. It keeps a Context so that each draw pass can
 * inflate the map_list_devider layout, using the RecyclerView for layout parameters without
 * attaching the view to it.
 */
package com.welmedex.kfc.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;

public class MapListItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;


    public MapListItemDecoration(Context context){
        this.mContext = context;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        LayoutInflater li = LayoutInflater.from(mContext);
        li.inflate(R.layout.map_list_devider, parent, false);

    }
}
