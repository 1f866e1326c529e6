/*
 * Builds the whole info window for a map marker from the Restaurant stored as the marker's tag,
 * showing its name, address and working hours. getInfoWindow inflates a fresh layout on every call
 * and returns it, and because it is never null the map does not consult getInfoContents.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Restaurant;

public class CustomMarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext;
    private View markerItemView;

    public CustomMarkerInfoWindowAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        markerItemView = LayoutInflater.from(mContext).inflate(R.layout.marker_info_window, null);

        // The marker must carry a Restaurant tag; any other tag type fails this cast.
        Restaurant restaurant = (Restaurant) marker.getTag();

        TextView restuarantNameTextView = markerItemView.findViewById(R.id.infoWinfowTitle);

        TextView restuarantAddressTextView = markerItemView.findViewById(R.id.infoWindowAddress);

        TextView restaurantWorkTimeTextView = markerItemView.findViewById(R.id.infoWindowWorkTime);

        restuarantNameTextView.setText(restaurant.getAttributes().getName());

        restuarantAddressTextView.setText(restaurant.getAttributes().getAddress());

        String restaurantWorkingTime = restaurant.getAttributes().getWorkingTime();

        String delims = ",";
        // A limit of -1 keeps empty pieces, so "Mon-Fri 9-22,Sat 10-20" becomes two lines and a
        // trailing comma adds an empty last line.
        String[] tokens = restaurantWorkingTime.split(delims, -1);

        // Text with no comma yields one token and is shown unchanged.
        if (tokens.length > 1) {
            String separateLines = "\n";
            String formattedString = TextUtils.join(separateLines, tokens);
            restaurantWorkTimeTextView.setText(formattedString);
        } else {
            restaurantWorkTimeTextView.setText(restaurantWorkingTime);
        }

        return markerItemView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
