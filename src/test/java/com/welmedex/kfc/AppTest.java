package com.welmedex.kfc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmedex.kfc.http.ServiceGenerator;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.stub.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Test helper: runs the app under Robolectric against the stand-in server (stubs/server), which it
 * starts once per test class and points the app at through the api.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("api.url", server.url());
        // Anything that would leave this machine (an SDK's own calls) goes to a closed local port.
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", "9");
        }
        System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app keeps its state in a static KFCApplication: each test starts with none. */
    @Before
    public void resetAppState() {
        ReflectionHelpers.setStaticField(KFCApplication.class, "instance", null);
    }

    /** Lets the calls a test started end within it, so that no late answer reaches the next test. */
    @After
    public void finishCalls() {
        Dispatcher calls = ReflectionHelpers.<OkHttpClient.Builder>getStaticField(ServiceGenerator.class, "httpClientBasic").build().dispatcher();
        for (int i = 0; i < 2; i++) {
            await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user has allowed the app the device's location. */
    protected static void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper, where the app's HTTP answers arrive, until the condition holds. */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Advances the main looper's clock (timers, delayed posts). */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays the device's part: the network the activities registered for becomes available. */
    protected void networkAvailable() {
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity()).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Starts the activity with the network available, as a device would report it at once. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        return controller.start().postCreate(null).resume().visible().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(context(), activity));
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the stand-in's REST API directly (to set up a test, as another device would). */
    protected JsonObject api(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v2" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("X-Auth-Token", token);
            }
            if (json != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new customer's account at the stand-in, password secret1. */
    protected JsonObject signUp(String email) {
        return api("POST", "/sign_up", null,
                "{\"user\":{\"email\":\"" + email + "\",\"password\":\"secret1\",\"password_confirmation\":\"secret1\"}}");
    }

    /** A new customer, signed in as the app keeps a login (KFCApplication), with a default address in the city. */
    protected LoginResult signedIn(String email, String city) {
        JsonObject r = signUp(email);
        LoginResult login = new LoginResult(true, null, r.get("auth_token").getAsString(), r.get("refresh_token").getAsString());
        KFCApplication.getInstance().setLoginResult(login);
        if (city != null) {
            api("POST", "/addresses", login.getAuthToken(), "{\"delivery_address\":{\"first_name\":\"Иван\",\"last_name\":\"Петров\","
                    + "\"phone\":\"0888123456\",\"state_id\":\"" + city + "\",\"street\":\"Витоша\",\"street_number\":\"12\",\"default\":true}}");
        }
        return login;
    }

    /** The customer's cart as the stand-in keeps it. */
    protected JsonObject cartOf(String token) {
        return api("GET", "/cart", token, null).getAsJsonObject("data").getAsJsonObject("attributes");
    }

    protected AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog with a text that starts so (the server's notices may pop up as well). */
    protected AlertDialog dialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(text))) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        advance(0);
    }

    /** Waits for the dialog showing this text and presses its positive button. */
    protected void ok(String text) {
        press(dialog(text), DialogInterface.BUTTON_POSITIVE);
    }

    /** The dialogs on screen, by their message. */
    protected static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message != null) {
                out.add(message.getText().toString());
            }
        }
        return out;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Plays another app on the device: its activity opens the VIEW links of this scheme. */
    protected void otherApp(ComponentName app, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Plays the device's location host: a fix reaches the location callback that owner's LocationUtility asked for. */
    protected static void locate(Object owner, double latitude, double longitude) {
        Object locationUtility = ReflectionHelpers.getField(owner, "locationUtility");
        Location fix = new Location("fused");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        ReflectionHelpers.<LocationCallback>getField(locationUtility, "mLocationCallback").onLocationResult(LocationResult.create(Collections.singletonList(fix)));
    }

    /** Every text shown under the view, for reading a screen back. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
