/*
 * Builds the JSON body of a push notification request step by step. Each setter writes one key
 * into the shared notificationData object. toJsonObject hands back that same object, so later
 * setter calls still change what an earlier caller holds. getInstance returns a fresh builder on
 * every call. Delayed sending goes through sendAfter, which stores a formatted timestamp under
 * send_after.
 */
package com.welmedex.kfc.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OneSignalPushNotification {

    JsonObject notificationData = new JsonObject();
    private String notificationText;

    public static OneSignalPushNotification getInstance() {
        return new OneSignalPushNotification();
    }

    public void setUrl(String url) {
        // JsonObject.addProperty replaces an existing member with the same key, so each setter
        // here keeps only its last value.
        notificationData.addProperty("url", url);
    }

    public void sendAfterHours(int hours) {
        sendAfter(Calendar.HOUR_OF_DAY, hours);
    }

    public void sendAfterSeconds(int seconds) {
        sendAfter(Calendar.SECOND, seconds);
    }

    private void sendAfter(int calendarOption, int after) {
        String deliveryDelay = getNotificationDeliveryDelay(calendarOption, after);

        notificationData.addProperty("send_after", deliveryDelay);
    }

    public void setNotificationText(String text) {
        JsonObject contents = new JsonObject();

        // Only the "en" entry is written into contents.
        contents.addProperty("en", text);
        notificationData.add("contents", contents);
    }

    public void includePlayerId(String playerId) {
        JsonArray playerIds = new JsonArray();

        playerIds.add(playerId);
        // The array is rebuilt on each call, so only the last player id stays in
        // include_player_ids.
        notificationData.add("include_player_ids", playerIds);
    }

    public void addData(String key, boolean value) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(key, value);
        // Each addData call replaces the whole "data" object, so calling it twice keeps only the
        // second key and value.
        notificationData.add("data", jsonObject);
    }

    public void addData(String key, String value) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(key, value);
        notificationData.add("data", jsonObject);
    }

    public void setAppId(String appId) {
        notificationData.addProperty("app_id", appId);
    }


    public JsonObject toJsonObject() {
        return notificationData;
    }

    /**
     * Current device time plus the offset, in the default time zone with its offset from GMT, in
     * the push server's form whatever the device language ("2015-09-24 14:00:00 GMT-0700"). For
     * example, sendAfterHours(2) at 14:30:00 gives 16:30:00, and Calendar.add carries past
     * midnight into the next day.
     */
    private String getNotificationDeliveryDelay(int type, int after) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'Z", Locale.US);

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());
        calendar.add(type, after);

        return simpleDateFormat.format(calendar.getTime());
    }
}
