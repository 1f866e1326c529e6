package com.welmedex.kfc.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.adapter.CustomMarkerInfoWindowAdapter;
import com.welmedex.kfc.adapter.RestaurantListCellAdapter;
import com.welmedex.kfc.base.BaseFragment;
import com.welmedex.kfc.model.Restaurant;
import com.welmedex.kfc.utility.LocationUtility;
import com.welmedex.kfc.viewmodel.RestaurantsViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map fragment represents the view where the map of kfc are represented<br>
 * It holds list of {@link Restaurant} that are in memory of the app.
 * For showing all {@link Restaurant} on map it use {@link GoogleMap}
 */

public class MapFragment extends BaseFragment implements OnMapReadyCallback{


    /** this field is used to keep {@link GoogleMap} instance */
    private GoogleMap googleMap;
    /** this field is used to keep {@link MapView} instance */
    private MapView onMapView;
    /** this field is used to keep {@link RecyclerView} instance */
    private RecyclerView restaurantRecyclerView;
    /** this field is used to keep {@link TextView} instance */
    private TextView mapViewSwitcher, listViewSwitcher;
    /** this field is used to keep {@link List} instance */
    private List<Restaurant> restaurantsList = new ArrayList<>();
    /** this field is used to keep {@link RestaurantsViewModel} instance */
    private RestaurantsViewModel restaurantsViewModel;
    /** this field is used to keep {@link RestaurantListCellAdapter} instance */
    private RestaurantListCellAdapter restaurantsAdapter;
    /** this field is used to keep {@link LocationUtility} */
    private LocationUtility locationUtility;
    /** this field is used to keep user {@link Location} instance */
    private Location myCurrentLocation = null;

    /** this field is used to keep the {@link String} class name */
    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * This provider name marks a location as the fixed fallback rather than a real fix, and
     * animateCamera checks it to pick the zoom level.
     */
    private static final String LOCATION_PROVIDER = "NoGPSProvider";

    /** this field is used to keep the {@link Double} Bulgaria default coordinates */
    private static final double[] DEFAULT_CAMERA_COORDINATES = {42.629842, 23.374808};
    /** this field is used to keep the {@link Integer} map default zoom level */
    private static final int MAP_ZOOM_BULGARIA = 6;
    /** this field is used to keep the {@link Integer} map zoom level */
    private static final int MAP_ZOOM_LEVEL = 16;
    /** this field is used to keep the {@link Integer} map zoom level high*/
    private static final int MAP_ZOOM_HILEVEL = 14;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment {@link MapFragment}.
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * {@inheritDoc}<br>
     * Initialize the {@link RestaurantListCellAdapter} instance.
     * If checkPermissions() returns true the default user location is setted to Sofia, Bulgaria,
     * otherwise a location update listener is setted for getting the user location from the location service
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restaurantsAdapter = new RestaurantListCellAdapter(getContext());
        // When this returns true, a fixed point tagged with LOCATION_PROVIDER is used and no
        // location updates are started.
        if(checkPermissions()) {
            Location bulgariaLocation = new Location(LOCATION_PROVIDER);
            bulgariaLocation.setLatitude(42.697700);
            bulgariaLocation.setLongitude(23.321900);
            myCurrentLocation = bulgariaLocation;
        } else {
            // The listener receives the first location and stops the service.
            locationUtility = new LocationUtility(getContext());
            locationUtility.startToGetLocation();
            locationUtility.setOnLocationResultCompleteListener(locationUpdateListener);
        }

    }

    /**
     * {@inheritDoc}<br>
     * This function is used in level OnCreateView for set specific layout for fragment <br>
     * Initialize the {@link View} items in fragment<br>
     * Register the {@link RecyclerView.Adapter} for restaurantRecyclerView <br>
     * Set the {@link View.OnTouchListener} to listViewSwitcher TextView and to mapViewSwitcher TextView
     * @param inflater inflater for the layout
     * @param container ViewGroup container
     * @param savedInstanceState Bundle  is used to saved the instance of the layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        initializeViews(rootView);
        restaurantsAdapter.setRestaurantsItems(restaurantsList);
        restaurantRecyclerView.setAdapter(restaurantsAdapter);
        // MapView needs its lifecycle calls forwarded by hand, starting with onCreate before
        // getMapAsync. onResume, onPause, onDestroy and onLowMemory below forward the rest.
        onMapView.onCreate(savedInstanceState);
        onMapView.getMapAsync(this);
        mapViewSwitcher.setOnTouchListener(mapClickListener);
        listViewSwitcher.setOnTouchListener(listClickListener);
        return rootView;
    }

    /**
     * This function is responsible to initialize the items in the fragment. This function is user overriding {@link View} instance
     * @param rootView {@link View} where the items is initializate via root view findViewById function
     */
    private void initializeViews(View rootView) {
        onMapView = rootView.findViewById(R.id.map_view);
        mapViewSwitcher = rootView.findViewById(R.id.text_map_switcher);
        listViewSwitcher = rootView.findViewById(R.id.text_list_switcher);
        restaurantRecyclerView = rootView.findViewById(R.id.list_map_view_recycler_view);
        restaurantRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        restaurantRecyclerView.addItemDecoration(new DividerItemDecoration(restaurantRecyclerView.getContext(),DividerItemDecoration.VERTICAL));
    }

    //----------------------------------------------------------------------------------------
    //                                  Life cycle
    //----------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * @param context {@link Context} context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * {@inheritDoc}<br>
     * This function is the way to notice that the map view is realy to use with all custom function
     * First try to get the {@link GoogleMap} instance and the try to modify the settings of the map
     * The {@link CustomMarkerInfoWindowAdapter} is setted to the map instance, then a {@link Marker} is made from
     * every Restaurant data element
     * Last procedure is sorting the restaurants and positioning the map on the first restaurant of the list
     * @param googleMap input parameter of type {@link GoogleMap} which is like <em>"this"</em>.
     *
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            return;
        }

        // This must run before BitmapDescriptorFactory is used for the marker icons below, which
        // requires the maps library to be initialized.
        MapsInitializer.initialize(getActivity());
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(true);
        this.googleMap.setMyLocationEnabled(false);
        CustomMarkerInfoWindowAdapter infoWindowAdapter = new CustomMarkerInfoWindowAdapter(getContext());
        this.googleMap.setInfoWindowAdapter(infoWindowAdapter);
        for (Restaurant restaurant : restaurantsList) {
            // Double.valueOf throws NumberFormatException for non-numeric text and
            // NullPointerException for null, which aborts marker creation for the remaining
            // restaurants.
            Double latitude = Double.valueOf(restaurant.getAttributes().getLat());
            Double longitude = Double.valueOf(restaurant.getAttributes().getLng());
            LatLng position = new LatLng(latitude, longitude);
            Marker marker = this.googleMap.addMarker(new MarkerOptions().position(position).icon(bitmapDescriptorFromVector(getActivity(), R.drawable.ic_location_pin)));
            // This anchors the info window at the horizontal centre of the icon, 15% down from its
            // top edge.
            marker.setInfoWindowAnchor(0.5f, 0.15f);
            // Storing the restaurant on the marker lets code that only receives the marker read it
            // back.
            marker.setTag(restaurant);
            // The map holds a single info window click listener, so setting it on every iteration
            // leaves one listener that serves all markers. Each marker is resolved by its own
            // position.
            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    launchNavigation(marker);
                }
            });
        }

        // When a location is already known, either the fixed fallback or an earlier update,
        // sorting and camera movement happen at once. Otherwise they wait for the first non-null
        // location.
        if(null != myCurrentLocation) {
            LatLng userLocation = new LatLng(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
            restaurantsAdapter.setMyLocation(myCurrentLocation);
            if (restaurantsList.size() > 0) {
                Collections.sort(restaurantsList, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant l1, Restaurant l2) {
                        // Float.compare gives a total order, including NaN, which sort requires.
                        return Float.compare(getDistance(l1), getDistance(l2));
                    }
                });
                // Collections.sort is stable, so this second pass groups restaurants with
                // isOutherOperator false ahead of those with true while keeping the distance order
                // from the first pass inside each group. Swapping the two sorts would leave
                // distance as the only visible order.
                Collections.sort(restaurantsList, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant l1, Restaurant l2) {
                        // Boolean.compare orders false before true.
                        return Boolean.compare(l1.getAttributes().isOutherOperator(), l2.getAttributes().isOutherOperator());
                    }
                });

            }
            restaurantsAdapter.setRestaurantsItems(restaurantsList);
            restaurantsAdapter.notifyDataSetChanged();

            animateCamera();

        } else {
            // This reuses the LocationUtility created in onCreate when there is one.
            if (locationUtility == null) {
                locationUtility = new LocationUtility(getContext());
            }
            locationUtility.startToGetLocation();
            locationUtility.setOnLocationResultCompleteListener(new LocationUtility.OnLocationResultCompleteListener() {
                @Override
                public void locationResultComplete(Location location) {
                    // Null results are ignored, so updates keep running and the list stays
                    // unsorted until a real location arrives.
                    if (location != null) {
                        KFCApplication.getInstance().setMyCurrentLocation(location);
                        KFCApplication.getInstance().setLocationCityName(locationUtility.getLocationName(location.getLatitude(), location.getLongitude()));
                        myCurrentLocation = location;
                        // Further updates stop after the first usable location, so the sort and
                        // camera move run once here.
                        locationUtility.stopLocationService();
                        restaurantsAdapter.setMyLocation(location);
                        if (restaurantsList.size() > 0) {
                            Collections.sort(restaurantsList, new Comparator<Restaurant>() {
                                @Override
                                public int compare(Restaurant l1, Restaurant l2) {
                                    return Float.compare(getDistance(l1), getDistance(l2));
                                }
                            });
                            // This second, stable sort puts isOutherOperator false entries first
                            // and keeps the distance order from the first pass within each group.
                            Collections.sort(restaurantsList, new Comparator<Restaurant>() {
                                @Override
                                public int compare(Restaurant l1, Restaurant l2) {
                                    return Boolean.compare(l1.getAttributes().isOutherOperator(), l2.getAttributes().isOutherOperator());
                                }
                            });
                        }
                        restaurantsAdapter.setRestaurantsItems(restaurantsList);
                        restaurantsAdapter.notifyDataSetChanged();

                        animateCamera();

                    }
                }
            });
        }
    }

    /**
     * This function can be used to animate of the camera positioning on map<br>
     * Setted {@link CameraUpdate} with the {@link #MAP_ZOOM_BULGARIA} when the default coordinates are used<br>
     * The {@link CameraUpdate} is setted with the {@link #MAP_ZOOM_HILEVEL} if the current location comes from the default provider
     */
    private void animateCamera() {
        // This starts from the default coordinates, so an empty list ends up at zoom 6.
        LatLng mapLocation = new LatLng(DEFAULT_CAMERA_COORDINATES[0], DEFAULT_CAMERA_COORDINATES[1]);

        if(restaurantsList.size() > 0) {
            // A missing or non-numeric lat/lng lands in the catch block, which animates to the
            // default view. Control then falls through with mapLocation equal to the defaults, so
            // the same zoom-6 animation is requested a second time.
            try {
                mapLocation = new LatLng(Double.parseDouble(restaurantsList.get(0).getAttributes().getLat()),
                        Double.parseDouble(restaurantsList.get(0).getAttributes().getLng()));

            } catch (Exception e) {
                e.printStackTrace();
                mapLocation = new LatLng(DEFAULT_CAMERA_COORDINATES[0], DEFAULT_CAMERA_COORDINATES[1]);
                CameraUpdate location = CameraUpdateFactory
                        .newLatLngZoom(mapLocation, MAP_ZOOM_BULGARIA);

                googleMap.animateCamera(location);
            }
        }
        CameraUpdate location;
        // This uses exact double equality, so only the untouched default or the catch path
        // matches. A first restaurant lying exactly on these coordinates would also get the
        // country-wide zoom.
        boolean isBulgariaCoordinates = mapLocation.latitude == DEFAULT_CAMERA_COORDINATES[0] &&
                mapLocation.longitude == DEFAULT_CAMERA_COORDINATES[1];

        if(isBulgariaCoordinates) {
            location = CameraUpdateFactory
                    .newLatLngZoom(mapLocation, MAP_ZOOM_BULGARIA);
            googleMap.animateCamera(location);

        } else {
            // At this point myCurrentLocation must be non-null, which holds because both callers
            // run only after it is set. The fixed fallback carries LOCATION_PROVIDER, so it zooms
            // to 14, while a real fix zooms to 16.
            location = myCurrentLocation.getProvider().equalsIgnoreCase(LOCATION_PROVIDER)?CameraUpdateFactory
                    .newLatLngZoom(mapLocation, MAP_ZOOM_HILEVEL) :
                    CameraUpdateFactory
                            .newLatLngZoom(mapLocation, MAP_ZOOM_LEVEL);
            googleMap.animateCamera(location);

        }
    }

    /**
     * {@inheritDoc}<br>
     * if there is {@link Restaurant} list in the KFCApplication instance initialize the local list
     * first check if the {@link MapView} is initialized. If it is, then run it <br>
     * show onMapView and hide the {@link RecyclerView}
     */
    @Override
    public void onResume() {
        super.onResume();
        // This replaces the reference the adapter received in onCreateView. The adapter sees this
        // list only when setRestaurantsItems is called again in onMapReady.
        if(null != KFCApplication.getInstance().getRestaurantList()) {
            restaurantsList = KFCApplication.getInstance().getRestaurantList();
        }

        if (onMapView != null) {
            onMapView.onResume();
            onMapView.setVisibility(View.VISIBLE);
            // Each resume shows the map and hides the list, whatever was visible before pausing.
            // The switchers are then recoloured to match.
            restaurantRecyclerView.setVisibility(View.GONE);
            resetSwitchers();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        if (onMapView != null) {
            onMapView.onPause();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onMapView != null) {
            onMapView.onDestroy();
        }
        // Location updates still running (no usable location came) end with the fragment.
        if (locationUtility != null) {
            locationUtility.stopLocationService();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (onMapView != null) {
            onMapView.onLowMemory();
        }

    }

    /**
     * {@link BitmapDescriptor} is used for making {@link Bitmap} from {@link Drawable} by input from drawable resource
     * @param context {@link Context}
     * @param vectorResId resource id of vector
     * @return {@link BitmapDescriptor} instance
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Without bounds the drawable has an empty area and draws nothing. Bitmap.createBitmap
        // rejects a width or height of zero or less, so the resource must report an intrinsic
        // size.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Reset the map and list switchers<br>
     * <span>The switcher of the visible view gets the primary text color on white background</span><br>
     * <span>The other switcher gets the white text color on primary background</span><br>
     */
    private void resetSwitchers() {
        // This mirrors the colours set by the touch listeners: the visible view's switcher gets
        // primary text on white, and the other gets white on primary.
        if(onMapView.getVisibility() == View.VISIBLE) {
            mapViewSwitcher.setTextColor(getResourceColor(R.color.colorPrimary));
            mapViewSwitcher.setBackgroundColor(getResourceColor(android.R.color.white));
            listViewSwitcher.setTextColor(getResourceColor(android.R.color.white));
            listViewSwitcher.setBackgroundColor(getResourceColor(R.color.colorPrimary));
        }
        if(restaurantRecyclerView.getVisibility()== View.VISIBLE) {
            listViewSwitcher.setTextColor(getResourceColor(R.color.colorPrimary));
            listViewSwitcher.setBackgroundColor(getResourceColor(android.R.color.white));
            mapViewSwitcher.setTextColor(getResourceColor(android.R.color.white));
            mapViewSwitcher.setBackgroundColor(getResourceColor(R.color.colorPrimary));
        }
    }

    /**
     * Return the {@link Integer} color instance by the color resource id
     * @param colorId the resource id
     * @return {@link Integer} color
     */
    private int getResourceColor(int colorId) {
        return getResources().getColor(colorId);
    }

    /**
     * Return the {@link Float} distance between the user location and the restaurant location
     * @param restaurant {@link Restaurant}
     * @return {@link Float} distance in km
     */
    private float getDistance(Restaurant restaurant) {
        Double latitude = Double.valueOf(restaurant.getAttributes().getLat());
        Double longitude = Double.valueOf(restaurant.getAttributes().getLng());
        Location restaurantLocation = new Location("Restaurant");
        restaurantLocation.setLatitude(latitude);
        restaurantLocation.setLongitude(longitude);
        if(myCurrentLocation != null) {
            // distanceTo returns metres, so 2500 m becomes 2.5. With no location every restaurant
            // scores 0, and the stable sort then keeps the incoming order.
            return myCurrentLocation.distanceTo(restaurantLocation) / 1000;
        }
        return 0;
    }

    /**
     * Launch the navigation from the Google Play maps service<br>
     * the destination is setted with the <em>marker.getPosition().latitude + "," + marker.getPosition().longitude</em> <br>
     * then the intent launched to start the maps service with the mode driving
     * @param marker {@link Marker}
     */
    private void launchNavigation(Marker marker) {
        String destination = "google.navigation:q="+marker.getPosition().latitude + "," + marker.getPosition().longitude;
        if (!TextUtils.isEmpty(destination)){
            // mode=d requests driving directions.
            destination = destination+"&mode=d";
            // Spaces are not valid in a URI and are replaced by '+'.
            Uri mapUri = Uri.parse(destination.replace(" ", "+"));
            Intent buildInMapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            // Restricting the intent to the Google Maps app means it resolves only when that app
            // is installed. When it is not, resolveActivity returns null and the tap does nothing.
            buildInMapIntent.setPackage("com.google.android.apps.maps");
            if (buildInMapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(buildInMapIntent);
            }
        }
    }

    //----------------------------------------------------------------------------------------
    //                                  Listeners
    //----------------------------------------------------------------------------------------

    /** this field is used to keep user {@link android.view.View.OnTouchListener} listener*/
    private View.OnTouchListener mapClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(onMapView.getVisibility() == View.GONE) {
                mapViewSwitcher.setTextColor(getResourceColor(R.color.colorPrimary));
                mapViewSwitcher.setBackgroundColor(getResourceColor(android.R.color.white));
                listViewSwitcher.setTextColor(getResourceColor(android.R.color.white));
                listViewSwitcher.setBackgroundColor(getResourceColor(R.color.colorPrimary));
                restaurantRecyclerView.setVisibility(View.GONE);
                onMapView.setVisibility(View.VISIBLE);
            }
            // Returning false leaves the touch unconsumed, so this runs for every touch event
            // (down, move, up). The GONE check makes the repeats no-ops.
            return false;
        }
    };
    /** this field is used to keep the {@link android.view.View.OnTouchListener} listener*/
    private View.OnTouchListener listClickListener= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(restaurantRecyclerView.getVisibility() == View.GONE) {
                listViewSwitcher.setTextColor(getResourceColor(R.color.colorPrimary));
                listViewSwitcher.setBackgroundColor(getResourceColor(android.R.color.white));
                mapViewSwitcher.setTextColor(getResourceColor(android.R.color.white));
                mapViewSwitcher.setBackgroundColor(getResourceColor(R.color.colorPrimary));
                onMapView.setVisibility(View.GONE);
                restaurantRecyclerView.setVisibility(View.VISIBLE);
            }
            // The touch is not consumed. The GONE check ensures only the first event of a gesture
            // switches views.
            return false;
        }
    };
    /** this field is used to keep the callback update {@link LocationUtility.OnLocationResultCompleteListener} listener
     * The user location {@link Location} is setted in local field
     * The location service is stops from updating the positioning
     * */
    private LocationUtility.OnLocationResultCompleteListener locationUpdateListener = new LocationUtility.OnLocationResultCompleteListener() {
        @Override
        public void locationResultComplete(Location location) {
            // The location may be null here. The service is stopped either way.
            myCurrentLocation = location;
            locationUtility.stopLocationService();

        }
    };

}
