/*
 * Gson model shared by the opt-in read and the opt-in change, and which fields are filled depends
 * on the answer. success, message and optIn are boxed Booleans, so a missing key reads as null
 * rather than false.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The newsletter opt-in in "data"; the reply to a change carries success and message instead.
 */
public class Subscriber {
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private SubscriberData data;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public SubscriberData getData() {
        return data;
    }

    public static class SubscriberData {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {
        @SerializedName("opt_in")
        @Expose
        private Boolean optIn;

        /**
         * May return null, and unboxing null into a boolean throws a NullPointerException.
         */
        public Boolean getOptIn() {
            return optIn;
        }
    }
}
