package com.welmedex.kfc.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.KFCApplication;
import com.welmedex.kfc.R;
import com.welmedex.kfc.view.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The restaurants tab shows the server's restaurants on the map and in a list, own and nearest first. */
@Config(qualifiers = "h900dp")
public class MapJobsTest extends AppTest {

    /** What the app asked of the map: markers' positions, then the camera's target and zoom. */
    private final List<String> map = new ArrayList<>();

    /** Plays the Maps host, which can't run here: its delegates note the markers and the camera and answer with stand-ins. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type) {
        InvocationHandler h = (proxy, m, a) -> {
            if (m.getName().equals("addMarker")) {
                map.add(String.valueOf(((MarkerOptions) a[0]).getPosition()));
            } else if (m.getName().equals("newLatLngZoom")) {
                map.add(a[0] + " " + a[1]);
            }
            Class<?> r = m.getReturnType();
            if (r == IObjectWrapper.class) {
                return ObjectWrapper.wrap(a);
            }
            return r.isInterface() ? host(r) : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, h);
    }

    /** The restaurants tab of the home screen, once its map is ready. */
    private MapFragment restaurants() {
        CameraUpdateFactory.zza(host(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(host(com.google.android.gms.internal.maps.zze.class));
        HomeActivity home = start(HomeActivity.class);
        await(() -> KFCApplication.getInstance().getRestaurantList() != null);
        home.findViewById(R.id.navigation_restaurants).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_home_container) instanceof MapFragment);
        MapFragment fragment = (MapFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home_container);
        fragment.onMapReady(new GoogleMap(host(IGoogleMapDelegate.class)));
        return fragment;
    }

    /** Switches to the list and returns its rows. */
    private RecyclerView list(MapFragment fragment) {
        fragment.getView().findViewById(R.id.text_list_switcher).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        RecyclerView rows = fragment.getView().findViewById(R.id.list_map_view_recycler_view);
        await(() -> rows.getChildCount() == 3);
        return rows;
    }

    @Test
    public void restaurantsByDistanceAndNavigation() {
        locationAllowed();
        otherApp(new ComponentName("com.google.android.apps.maps", "Maps"), "google.navigation");
        MapFragment fragment = restaurants();

        // The device's first fix (in Plovdiv) comes through the location callback the fragment asked for; then the
        // location client is let go.
        locate(fragment, 42.1354, 24.7453);
        GoogleApiClient client = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "locationUtility"), "mGoogleApiClient");
        assertFalse(client.isConnected() || client.isConnecting());

        // Own restaurants come first, nearest first, even though the partner's one is nearer; the camera goes to the first.
        assertEquals("[lat/lng: (42.691,23.319), lat/lng: (42.633,23.38), lat/lng: (42.145,24.749), lat/lng: (42.633,23.38) 16.0]", map.toString());
        RecyclerView rows = list(fragment);
        List<String> shown = texts(rows);
        assertEquals("Младост", shown.get(0));
        assertEquals("Център", shown.get(shown.indexOf("Младост") + 4));
        assertEquals("[Други ресторанти, Пловдив Център]", shown.subList(shown.size() - 5, shown.size() - 3).toString());

        rows.getChildAt(0).performClick();
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("google.navigation:q=42.633,23.38&mode=d", started.getDataString());
        assertEquals("com.google.android.apps.maps", started.getPackage());
    }

    @Test
    public void withoutLocationPermissionTheListStartsFromSofia() {
        // The user declined the location permission: the list is measured from Sofia's centre.
        MapFragment fragment = restaurants();
        assertEquals("lat/lng: (42.691,23.319) 14.0", map.get(3));
        RecyclerView rows = list(fragment);
        assertEquals("[Център, 0.78 km., София, бул. Витоша 10, 10:00 - 23:00]", texts(rows.getChildAt(0)).toString());

        // Without the Maps app a tap starts nothing.
        rows.getChildAt(0).performClick();
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());
    }
}
