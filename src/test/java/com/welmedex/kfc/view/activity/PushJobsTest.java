/*
 * Drives the app's screens and services under Robolectric to check the startup permission prompt,
 * push notifications, OneSignal tagging and notification taps, the survey page and its incentive
 * code, the in-app update flow and the support menu. Tests rely on helpers from AppTest such as
 * start, advance, await and signedIn, and on its server for cart state. ShadowOneSignal replaces
 * OneSignal.sendTag so the tags can be read back. A notification tap is replayed by calling the
 * open handler the app registered with OneSignal. Activities that one screen starts are read from
 * the shadows and started by hand, in the same order the app would start them.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;
import com.welmedex.kfc.model.LoginResult;
import com.welmedex.kfc.services.KfcFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** Permission prompt, push messages, OneSignal, survey code, in-app update, support. */
@Config(shadows = PushJobsTest.ShadowOneSignal.class)
public class PushJobsTest extends AppTest {

    /** Plays OneSignal's server: the tags the app sends. */
    @Implements(OneSignal.class)
    public static class ShadowOneSignal {
        /**
         * Keyed by tag name, so a second sendTag with the same key overwrites the earlier value
         * and only the last value per key is seen.
         */
        static final Map<String, String> tags = new HashMap<>();

        @Implementation
        protected static void sendTag(String key, String value) {
            tags.put(key, value);
        }
    }

    /**
     * Opens the preferences file the app uses, with mode 0 being MODE_PRIVATE, so tests can seed
     * and read its keys.
     */
    private SharedPreferences prefs() {
        return context().getSharedPreferences("com.welmedex.kfc", 0);
    }

    /**
     * Pops the next intent started on the application rather than on an activity, which is where
     * the notification-open handler's starts land. It returns null when nothing was started.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void permissionPromptIsAskedOnceThenSplashGoesHome() {
        ActivityController<SplashscreenActivity> splash = Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // Runs the main looper 2100 ms ahead so the splash's timed step has fired and asked for
        // the permission screen for a result.
        advance(2100);
        ShadowActivity.IntentForResult asked = shadowOf(splash.get()).getNextStartedActivityForResult();
        PermissionsActivity prompt = start(PermissionsActivity.class, asked.intent);
        String[] permissions = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        // Index 1 is checked because more than one permission is asked for at once, and the answer
        // below carries two results.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, permissions[1]);
        // The user refuses: the app goes on without a location and does not ask again.
        prompt.onRequestPermissionsResult(0, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prompt).getResultCode());
        // The startup flag is cleared even on refusal, which is what lets the second splash below
        // skip the prompt.
        assertFalse(prefs().getBoolean("is_check_permission_for_startup", true));
        // The result is delivered between pause and resume, as when the splash comes back to the
        // front, so it sees the result in its normal lifecycle.
        splash.pause();
        shadowOf(splash.get()).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        splash.resume();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());

        // A fresh splash with the flag cleared goes straight home after the same delay, with no
        // prompt in between.
        Activity again = start(SplashscreenActivity.class);
        advance(2100);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushMessageShowsNotificationThatOpensTheApp() {
        KfcFirebaseMessagingService service = Robolectric.setupService(KfcFirebaseMessagingService.class);
        // The new token is stored under fcm_token as plain text, unlike the Base64-encoded auth
        // tokens seeded further down.
        service.onNewToken("fcm-1");
        assertEquals("fcm-1", prefs().getString("fcm_token", null));
        // Only data keys are sent and there is no notification payload, so the service itself must
        // build the notification from title, body and order_id.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Поръчка 42").addData("body", "Доставя се").addData("order_id", "42").build());
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // The service posts under id 6060, and a second post with the same id replaces this
        // notification.
        Notification n = shadowOf(manager).getNotification(6060);
        assertEquals("Поръчка 42", shadowOf(n).getContentTitle());
        assertEquals("Доставя се", shadowOf(n).getContentText());
        // The channel the notification names must have been created, because channels are required
        // from API 26 on.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));
        // Tapping opens the splash rather than an order screen, and order_id travels along as an
        // extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("order_id"));
    }

    /**
     * Only getAdditionalData is overridden, so the handler sees nothing but this JSON, and the
     * action part of the result is null. The app must have set the handler before this runs, or
     * the call throws NullPointerException.
     */
    private void openNotification(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        OneSignal.OSNotificationOpenedHandler handler = ReflectionHelpers.getStaticField(OneSignal.class, "notificationOpenedHandler");
        handler.notificationOpened(new OSNotificationOpenedResult(new OSNotification() {
            @Override
            public JSONObject getAdditionalData() {
                return json;
            }
        }, null));
    }

    @Test
    public void oneSignalTagsCustomerAndOpensProductOrScreen() throws Exception {
        // The first name is set on the server before the splash starts, so the customer the app
        // loads carries it into the tag.
        LoginResult login = signedIn("os@example.com", "1");
        api("POST", "/users", login.getAuthToken(), "{\"user\":{\"first_name\":\"Мария\"}}");
        // Tokens are stored Base64-encoded with flag 0 (DEFAULT), which is how the splash restores
        // the session without a login screen.
        prefs().edit().putString("prefs_kfc_auth_token", Base64.encodeToString(login.getAuthToken().getBytes(), 0))
                .putString("prefs_kfc_refresh_token", Base64.encodeToString(login.getRefreshToken().getBytes(), 0)).apply();
        start(SplashscreenActivity.class);
        advance(2100);
        // Polls until the first_name tag has been sent, which can only happen after the customer
        // has loaded.
        await(() -> "Мария".equals(ShadowOneSignal.tags.get("first_name")));

        // The extra key other is ignored, and ProductId 201 alone picks the product screen.
        openNotification("{\"ProductId\":\"201\",\"other\":1}");
        ItemSetActivity product = start(ItemSetActivity.class, started());
        await(() -> texts(product.getWindow().getDecorView()).contains("Зингер меню"));
        // Back from a product opened by a push starts a screen carrying LAUNCH_SCREEN set to
        // promo, rather than simply closing.
        product.onBackPressed();
        assertEquals("promo", shadowOf(product).getNextStartedActivity().getStringExtra("LAUNCH_SCREEN"));

        // An Ekran value of taloni opens the home screen, which then forwards to the talons
        // screen.
        openNotification("{\"Ekran\":\"taloni\"}");
        HomeActivity home = start(HomeActivity.class, started());
        assertEquals(TalonsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private SurveyActivity survey() {
        SurveyActivity survey = start(SurveyActivity.class, new Intent(context(), SurveyActivity.class).putExtra("surveyUrl", server.url() + "/survey"));
        // The WebView must load exactly the surveyUrl extra.
        assertEquals(server.url() + "/survey", shadowOf((WebView) survey.findViewById(R.id.embedded_web_view)).getLastLoadedUrl());
        return survey;
    }

    /**
     * Calls the client's onPageFinished directly, as if the page at url had finished loading,
     * since that is where the survey screen reads the outcome.
     */
    private void pageFinished(SurveyActivity survey, String url) {
        WebView web = survey.findViewById(R.id.embedded_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /**
     * Reads nav_coupon_code from the server's cart, which is JSON null when no code is applied.
     */
    private JsonElement coupon(LoginResult login) {
        return cartOf(login.getAuthToken()).get("nav_coupon_code");
    }

    @Test
    public void surveyIncentiveCodeIsKeptAndAppliedInCart() throws Exception {
        LoginResult login = signedIn("survey@example.com", "1");
        // The cart needs a product, here 201, before a code can be applied to it.
        api("POST", "/populates", login.getAuthToken(), "{\"product_id\":\"201\"}");
        openNotification("{\"surveyUrl\":\"" + server.url() + "/survey\"}");
        SurveyActivity survey = start(SurveyActivity.class, started());
        // The stray ')' after the code must not reach the cart, which ends up with KFC10. The lang
        // parameter plays no part.
        pageFinished(survey, server.url() + "/survey/done?IncentiveCode=KFC10)&lang=bg");
        assertTrue(survey.isFinishing());
        HomeActivity home = next(survey);
        assertTrue(texts(home.findViewById(R.id.fragment_home_container)).contains("Кодът ви е запазен и ще бъде приложен в количката."));
        // The code is kept for 14 days: saved on day D, it expires on D+14, stored as an ISO date.
        assertEquals(LocalDate.now().plusDays(14).toString(), prefs().getString("prefs_kfc_incentive_code_expire_date", null));
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_cart);
        // Opening the cart tab applies the saved code, and polling waits until the server reports
        // it.
        await(() -> coupon(login).isJsonPrimitive() && coupon(login).getAsString().equals("KFC10"));
    }

    /** A PDF link in the survey opens in the document viewer, which the raw link does not then replace. */
    @Test
    public void surveyOpensPdfLinkInViewer() {
        SurveyActivity survey = survey();
        WebView web = survey.findViewById(R.id.embedded_web_view);
        // Every method of this proxy answers with the PDF Uri, so getUrl() returns it. Only getUrl
        // is expected to be called.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> Uri.parse(server.url() + "/rules.pdf"));
        // A result of true means the WebView does not load the link itself. The client loads the
        // viewer URL instead, with the link as its url parameter.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://docs.google.com/gview?embedded=true&url="));
    }

    @Test
    public void surveyHomeButtonAsksAndExpiredCodeIsNotApplied() throws Exception {
        LoginResult login = signedIn("late@example.com", "1");
        api("POST", "/populates", login.getAuthToken(), "{\"product_id\":\"201\"}");
        SurveyActivity survey = survey();
        // The home button was tapped by mistake: "no" keeps the survey open.
        survey.findViewById(R.id.homeBtn).performClick();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(survey.isFinishing());
        // A finished survey without a code goes home with none.
        pageFinished(survey, server.url() + "/survey/done?IncentiveCode");
        assertNull(shadowOf(survey).getNextStartedActivity().getStringExtra("kfc_incentive_code"));

        // A code that expired yesterday is seeded so the cart's date check can refuse it.
        prefs().edit().putString("prefs_kfc_incentive_code", "KFC10")
                .putString("prefs_kfc_incentive_code_expire_date", LocalDate.now().minusDays(1).toString()).apply();
        HomeActivity home = start(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav_home_view)).setSelectedItemId(R.id.navigation_cart);
        // The product name showing means the cart has loaded, by which time a coupon request would
        // have been sent.
        await(() -> texts(home.findViewById(R.id.fragment_home_container)).contains("Зингер меню"));
        // Gives any late coupon request time to reach the server before the check that nothing was
        // applied.
        Thread.sleep(300);
        assertTrue(coupon(login).isJsonNull());
    }

    @Test
    public void updateStartsImmediateFlowAgainWhenDeclined() {
        locationAllowed();
        HomeActivity home = start(HomeActivity.class);
        FakeAppUpdateManager store = new FakeAppUpdateManager(home);
        store.setUpdateAvailable(300);
        // Both the manager and its info task are replaced by reflection before checkForUpdate, so
        // the check sees the fake's update at version code 300.
        ReflectionHelpers.setField(home, "appUpdateManager", store);
        ReflectionHelpers.setField(home, "appUpdateInfoTask", store.getAppUpdateInfo());
        home.checkForUpdate();
        advance(100);
        assertTrue(store.isImmediateFlowVisible());
        // The user declines: the flow comes back.
        store.userRejectsUpdate();
        // 6969 is the request code the activity gives the update flow, and a cancelled result
        // makes it start the flow again.
        home.onActivityResult(6969, Activity.RESULT_CANCELED, null);
        advance(100);
        assertTrue(store.isImmediateFlowVisible());
    }

    @Test
    public void supportCallAndSocialPagesOpenDialerAppOrBrowser() {
        locationAllowed();
        HomeActivity home = start(HomeActivity.class);
        // clickMenuItem runs the options-menu handler for that item, as a toolbar tap would.
        shadowOf(home).clickMenuItem(R.id.action_call);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        shadowOf(home).clickMenuItem(R.id.action_instagram);
        // The social link targets its app by package, and with checkActivities still off the start
        // succeeds without that app installed.
        assertEquals("com.instagram.android", shadowOf(home).getNextStartedActivity().getPackage());
        // Without the Facebook app the page opens in a browser.
        otherApp(new ComponentName("org.browser", "org.browser.Main"), "https");
        // From here on, a start that no registered activity can handle fails, so the Facebook app
        // intent fails and the browser fallback is used.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(home).clickMenuItem(R.id.action_facebook);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("www.facebook.com", page.getData().getHost());
        // No package means any https handler may open the page, here the browser registered above.
        assertNull(page.getPackage());
    }
}
