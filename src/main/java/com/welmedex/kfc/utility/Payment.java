/*
 * Constants for the payment flow. They hold a method code for BORICA online payment, the Intent
 * and bundle keys for the payment URL, body, status and method, and the string values of status
 * and method in the nested Status and Method classes.
 */
package com.welmedex.kfc.utility;

public class Payment {

    public static final int BORICA_ONLINE_PAYMENT = 1;

    public static final String PAYMENT_URL = "redirect_to_payment_url";
    public static final String BORICA_PAYMENT_BODY = "PAYMENT_BODY";
    public static final String PAYMENT_STATUS = "PAYMENT_STATUS";
    public static final String PAYMENT_SUCCESS = "PAYMENT_SUCCESS";
    public static final String PAYMENT_FAIL = "PAYMENT_FAIL";
    public static final String PAYMENT_METHOD = "PAYMENT_METHOD";

    /**
     * Status and Method both define UNKNOWN with the same text, so the value alone doesn't show
     * which of the two it came from.
     */
    public static class Status {
        public static final String SUCCESS = "SUCCESS";
        public static final String FAIL = "FAIL";
        public static final String WAITING = "WAITING";
        public static final String UNKNOWN = "UNKNOWN";
    }

    public static class Method {
        public static final String ONLINE = "ONLINE";
        public static final String CASH = "CASH";
        public static final String UNKNOWN = "UNKNOWN";
    }
}
