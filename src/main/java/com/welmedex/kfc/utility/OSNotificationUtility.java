/*
 * Bridges OneSignal and the app's screens. sendCustomerTag pushes the customer's first name as a
 * OneSignal tag. openNotification turns the additional data of an opened notification into an
 * Intent for one of three activities. The string constants are the data keys that the push payload
 * must use.
 */
package com.welmedex.kfc.utility;

import android.content.Context;
import android.content.Intent;

import com.onesignal.OneSignal;
import com.welmedex.kfc.model.Customer;
import com.welmedex.kfc.view.activity.HomeActivity;
import com.welmedex.kfc.view.activity.ItemSetActivity;
import com.welmedex.kfc.view.activity.SurveyActivity;

import org.json.JSONObject;

public class OSNotificationUtility {

    public static final String TAG_FIRST_NAME = "first_name";


    public static final String LAUNCH_SCREEN = "LAUNCH_SCREEN";
    public static final String SCREEN_LINK = "Ekran";
    public static final String PRODUCT_ID = "ProductId";
    public static final String SURVEY_URL = "surveyUrl";

    private static boolean isTagSent = false;

    /**
     * Only TAG_FIRST_NAME sends anything; any other key, a null customer or null customer details
     * returns silently. The tag is deleted before it is sent again, so the stored value is
     * replaced rather than kept.
     */
    public static void sendCustomerTag(String key, Customer customer) {
        if(customer == null) return;
        if(customer.getCustomerDetails() == null) return;
        switch (key) {
            case TAG_FIRST_NAME:
                String firstName = customer.getCustomerDetails().getAttributes().getFirstName();
                OneSignal.deleteTag(key);
                OneSignal.sendTag(key, firstName);
                break;
            default:
                return;
        }
    }

    /**
     * Opens what an opened notification's data names: the survey page, a product, or a screen of
     * HomeActivity (a DeepLink value). Data with none of these keys opens nothing more.
     */
    public static void openNotification(Context context, JSONObject data) {
        if (data == null) return;
        Intent intent;
        // Keys are tested in priority order, so a payload carrying both surveyUrl and ProductId
        // opens only the survey.
        if (data.has(SURVEY_URL)) {
            intent = new Intent(context, SurveyActivity.class).putExtra(SURVEY_URL, data.optString(SURVEY_URL));
        } else if (data.has(PRODUCT_ID)) {
            intent = new Intent(context, ItemSetActivity.class).putExtra(KeyUtility.KEY_SELECTED_ITEM, data.optString(PRODUCT_ID))
                    .putExtra(KeyUtility.PRODUCT_OPENED_FROM_NOTIFICATION, true);
        } else if (data.has(SCREEN_LINK)) {
            intent = new Intent(context, HomeActivity.class).putExtra(LAUNCH_SCREEN, data.optString(SCREEN_LINK));
        } else {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the given context is not an Activity, such as an
        // application context in a notification handler.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Has the same effect as sendCustomerTag, after first clearing isTagSent.
     */
    public static void resendCustomerTag(String key, Customer customer) {
        isTagSent = false;
        sendCustomerTag(key, customer);
    }
}
