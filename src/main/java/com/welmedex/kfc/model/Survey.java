/*
 * Builds a survey link by collecting ready-made query fragments. Each setter checks its input with
 * isValidField and stores either the finished fragment, key and encoded value included, or an
 * empty string. An unusable input therefore drops that parameter rather than writing an empty one.
 * toString joins the fragments in fixed order after the base address. isValid checks that the
 * store, date, order number and source parts are present in the right form.
 */
package com.welmedex.kfc.model;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Survey {


    /**
     * The format gives ten characters: two digits each for day, month, two-digit year, hour and
     * minute. isValid relies on this length.
     */
    private final String SMART_SURVEY_DATE_FORMAT = "ddMMyyHHmm";

    private final String baseUrl = "https://survey.example/bgr";
    private String localStoreId = "";
    private String date = "";
    private String transactionOrderNumber = "";
    private String visit = "";
    private String orderType = "";
    private String email = "";
    private String overalSatisfactionRating = "";
    private String source = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    private String customerId;

    private boolean isValid;

    public Survey() {
        this.customerId = "";
        isValid = true;
    }

    @Override
    public String toString() {

        // Order matters. localStoreId has no leading "&", and date and transactionOrderNumber
        // carry no key at all, so they run together: "CN=42", then ten date digits, then "07". Only
        // the customer's e-mail, names and phone are URL-encoded, by their setters.
        return baseUrl
                + "?"
                + localStoreId
                + date
                + transactionOrderNumber
                + visit
                + orderType
                + email
                + overalSatisfactionRating
                + source
                + firstName
                + lastName
                + phone
                + customerId;

    }

    public void setCustomerId(String customerId) {
        if (isValidField(customerId)) {
            this.customerId = "&CustomerId=".concat(customerId);
        } else {
            this.customerId = "";
        }
    }

    public void setLocalStoreId(String localStoreId) {
        if (isValidField(localStoreId)) {
            this.localStoreId = "CN=".concat(localStoreId);
        } else {
            this.localStoreId = "";
        }
    }

    public void setDate(Date date) {
        // A null date returns at once and keeps whatever date was set before.
        if (date == null) {
            return;
        }

        // The date is formatted in the device's default time zone, since none is given to the
        // formatter.
        String dateString = new SimpleDateFormat(SMART_SURVEY_DATE_FORMAT).format(date);

        if (isValidField(dateString)) {
            this.date = "".concat(dateString);
        } else {
            this.date = "";
        }
    }

    /**
     * The order number is stored bare, with no key. isValid accepts it only when it is exactly two
     * characters long.
     */
    public void setTransactionOrderNumber(String transactionOrderNumber) {
        this.transactionOrderNumber = isValidField(transactionOrderNumber)
                ? transactionOrderNumber : "";
    }

    public void setVisit(Visit visit) {
        // visit.toString() gives the number as text, so DELIVERY becomes "&V=4". A null visit
        // throws NullPointerException here, and the same holds for setOrderType and setSource.
        if (isValidField(visit.toString())) {
            this.visit = "&V=".concat(visit.toString());
        } else {
            this.visit = "";
        }
    }

    public void setOrderType(OrderType orderType) {
        if (isValidField(orderType.toString())) {
            this.orderType = "&O=".concat(orderType.toString());
        } else {
            this.orderType = "";
        }
    }

    public void setEmail(String email) {
        if (isValidField(email)) {
            // Uri.encode percent-escapes reserved characters, so an address with '@' or '+' cannot
            // break the query. The name and phone setters encode the same way.
            this.email = "&Email=".concat(Uri.encode(email));
        } else {
            this.email = "";
        }
    }

    public void setOveralSatisfactionRating(String overalSatisfactionRating) {
        if (isValidField(overalSatisfactionRating)) {
            this.overalSatisfactionRating = "&EQ=".concat(overalSatisfactionRating);
        } else {
            this.overalSatisfactionRating = "";
        }
    }

    public void setSource(Source source) {
        if (isValidField(source.toString())) {
            this.source = "&Source=".concat(source.toString());
        } else {
            this.source = "";
        }
    }

    public void setFirstName(String firstName) {
        if (isValidField(firstName)) {
            this.firstName = "&FN=".concat(Uri.encode(firstName));
        } else {
            this.firstName = "";
        }
    }

    public void setLastName(String lastName) {
        if (isValidField(lastName)) {
            this.lastName = "&LN=".concat(Uri.encode(lastName));
        } else {
            this.lastName = "";
        }
    }

    public void setPhone(String phone) {
        if (isValidField(phone)) {
            this.phone = "&Phone=".concat(Uri.encode(phone));
        } else {
            this.phone = "";
        }
    }

    private boolean isValidField(String fieldData) {
        // Null and whitespace-only text both count as missing. Text with content is kept as given,
        // not trimmed.
        return (fieldData != null && !fieldData.trim().isEmpty());
    }

    public boolean isValid() {
        // Checks the stored fragments, not the raw inputs. localStoreId and source hold their
        // keys, so they pass whenever set. date must be the full ten characters and
        // transactionOrderNumber exactly two: for example "12" passes, while "7" or "107" fail.
        return this.isValidField(localStoreId)
                && this.isValidField(date) && date.length() == 10
                && this.isValidField(transactionOrderNumber) && transactionOrderNumber.length() == 2
                && this.isValidField(source);
    }

    /**
     * toString returns the text used for the Source parameter, so MOBILE_APP appears as
     * "&Source=App".
     */
    public enum Source {
        EMAIL("Email"),
        MOBILE_APP("App"),
        SMS_TEXT("SMS"),
        QR_CODE("QR");

        public final String val;

        Source(String val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return val;
        }
    }

    public enum Visit {
        DINE_IN(1),
        TAKE_AWAY(2),
        DRIVE_THRU(3),
        DELIVERY(4);

        public final int val;

        Visit(int val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return String.valueOf(val);
        }
    }


    /**
     * Each constant's toString is its number in decimal, which setOrderType puts after "&O=", so
     * MOBILE_APP yields "&O=7".
     */
    public enum OrderType {

        OVER_THE_PHONE(1),
        ONLINE(2),
        KIOSK(3),
        AT_THE_COUNTER(6),
        MOBILE_APP(7),
        DRIVE_THRU(8);


        public final int val;

        OrderType(int val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return String.valueOf(val);
        }
    }

}
