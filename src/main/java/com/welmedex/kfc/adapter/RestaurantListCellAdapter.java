/*
 * Lists restaurants with name, distance from the current location, address, working hours, and
 * drive-through and wifi icons. Tapping a row starts driving navigation in the Google Maps app.
 * setRestaurantsItems copies the given restaurants into the adapter's own list, and setMyLocation
 * supplies the position that getDistance measures from. A separator bar is shown above each
 * outer-operator row that follows a row that is not an outer operator, or that is the first row.
 */
package com.welmedex.kfc.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.R;
import com.welmedex.kfc.model.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class RestaurantListCellAdapter extends RecyclerView.Adapter<RestaurantListCellAdapter.ViewHolder> {

    private static final String TAG = RestaurantListCellAdapter.class.getSimpleName();
    /**
     * The adapter owns this list and never replaces it. Callers' lists are copied in, not shared.
     */
    private List<Restaurant> restaurantList = new ArrayList<>();
    private Context mContext;
    /**
     * This stays null until setMyLocation is called, and rows bound before then show "!" in place
     * of a distance.
     */
    private Location myCurrentLocation = null;


    public RestaurantListCellAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_restaurants_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mItem = restaurantList.get(position);
        // The separator bar shows only on the first outer-operator row of the list, however often
        // that row is bound again.
        if (holder.mItem.getAttributes().isOutherOperator()
                && (position == 0 || !restaurantList.get(position - 1).getAttributes().isOutherOperator())) {
            holder.separateBar.setVisibility(View.VISIBLE);
        } else {
            holder.separateBar.setVisibility(View.GONE);
        }
        holder.titleTextView.setText(holder.mItem.getAttributes().getName());
        // The distance is recomputed on every bind from the location held at that moment.
        holder.distanceTextView.setText(getDistance(holder.mItem));
        holder.addressTextView.setText(holder.mItem.getAttributes().getAddress());
        holder.workTimeTextView.setText(holder.mItem.getAttributes().getWorkingTime());

        // The drive-through and wifi icons are set to GONE as well as VISIBLE, so a recycled row
        // does not keep the icons of the restaurant it showed before.
        if (holder.mItem.getAttributes().isDriveThru()) {
            holder.carIcon.setVisibility(View.VISIBLE);
        } else {
            holder.carIcon.setVisibility(View.GONE);
        }

        if (holder.mItem.getAttributes().isWifi()) {
            holder.wifiIcon.setVisibility(View.VISIBLE);
        } else {
            holder.wifiIcon.setVisibility(View.GONE);
        }

        holder.mRestaurantsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This navigates to holder.mItem as it is at tap time, which matches the row
                // currently shown after recycling.
                launchNavigation(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mRestaurantsView;
        public final TextView titleTextView;
        public final TextView distanceTextView;
        public final ImageView clockImageView;
        public final TextView addressTextView;
        public final TextView workTimeTextView;
        public final TextView separateBar;

        public final AppCompatImageView carIcon;
        public final AppCompatImageView wifiIcon;

        public Restaurant mItem;


        public ViewHolder(View view) {
            super(view);
            mRestaurantsView = view;
            titleTextView = view.findViewById(R.id.restaurant_name);
            distanceTextView = view.findViewById(R.id.text_distance);
            clockImageView = view.findViewById(R.id.item_grig_cell_image);
            addressTextView = view.findViewById(R.id.text_restaurant_address);
            workTimeTextView = view.findViewById(R.id.text_restaurant_work_time);
            separateBar = view.findViewById(R.id.text_restaurant_separate_bar);
            carIcon = view.findViewById(R.id.icon_car_extra);
            wifiIcon = view.findViewById(R.id.icon_wifi_extra);
        }
    }

    /**
     * The caller's list is copied, so later changes to it do not reach the adapter until this is
     * called again.
     */
    public void setRestaurantsItems(List<Restaurant> restaurants) {
        restaurantList.clear();
        restaurantList.addAll(restaurants);
        notifyDataSetChanged();
    }

    /**
     * No notify is called here, so visible rows keep their old distance text until they are
     * rebound.
     */
    public void setMyLocation(Location myCurrentLocation) {
        this.myCurrentLocation = myCurrentLocation;
    }

    /**
     * The restaurant's latitude and longitude strings are parsed as doubles and must be valid
     * numbers. Location.distanceTo gives the straight-line distance in meters, which is shown as
     * kilometres with two decimals; for example, 1534.7 m becomes "1.53 km.". String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    public String getDistance(Restaurant restaurant) {
        double lat = Double.parseDouble(restaurant.getAttributes().getLat());
        double lng = Double.parseDouble(restaurant.getAttributes().getLng());
        Location restaurantLocation = new Location("Restaurant");
        restaurantLocation.setLatitude(lat);
        restaurantLocation.setLongitude(lng);
        if (myCurrentLocation != null) {
            float distanceInMeters = myCurrentLocation.distanceTo(restaurantLocation);
            return String.format("%.2f", distanceInMeters / 1000) + " km.";
        }
        return "!";
    }

    private void launchNavigation(Restaurant restaurant) {

        String coord = "";
        Double latCoord = Double.valueOf(restaurant.getAttributes().getLat());
        Double lngCoord = Double.valueOf(restaurant.getAttributes().getLng());
        // Coordinates are used only when both are above zero. If either is zero or negative, the
        // navigation query uses the encoded street address.
        if (latCoord > 0 && lngCoord > 0) {
            coord = "google.navigation:q=" + latCoord + "," + lngCoord;
        } else {
            coord = "google.navigation:q=" + Uri.encode(restaurant.getAttributes().getAddress());
        }

        if (!TextUtils.isEmpty(coord)) {
            // The address is encoded, so its spaces and reserved characters stay in the query.
            // mode=d requests driving directions.
            coord += "&mode=d";
            Uri gmmIntentUri = Uri.parse(coord.replace(" ", "+"));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // The intent is limited to the Maps app. If that app is not installed, resolveActivity
            // returns null and the tap does nothing.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(mapIntent);
            }
        }
    }
}
