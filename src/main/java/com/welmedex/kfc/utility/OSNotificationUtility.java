package com.welmedex.kfc.utility;

import com.onesignal.OneSignal;
import com.welmedex.kfc.model.Customer;

public class OSNotificationUtility {

    public static final String TAG_FIRST_NAME = "first_name";


    public static final String LAUNCH_SCREEN = "LAUNCH_SCREEN";
    public static final String SCREEN_LINK = "Ekran";
    public static final String PRODUCT_ID = "ProductId";
    public static final String SURVEY_URL = "surveyUrl";

    private static boolean isTagSent = false;

    /**
     * Only TAG_FIRST_NAME is handled, and any other key does nothing. A null customer or null
     * details returns without sending. The old tag is deleted before the new value is sent.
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
     * Clears isTagSent, then sends exactly as sendCustomerTag does.
     */
    public static void resendCustomerTag(String key, Customer customer) {
        isTagSent = false;
        sendCustomerTag(key, customer);
    }
}
