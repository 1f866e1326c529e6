/*
 * Maps the current user answer with Gson: a fetch gives "data" whose attributes hold first name,
 * last name and email, and an update reply fills success and message, leaving the details null.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current user in "data"; the reply to an update carries success and message instead.
 */
public class Customer {
    /**
     * Boxed, so a plain fetch with no "success" key gives null; check for null before unboxing.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private CustomerDetails customerDetails;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null on an update reply; the name is reached through getCustomerDetails().getAttributes().
     */
    public CustomerDetails getCustomerDetails() {
        return customerDetails;
    }

    public static class CustomerDetails {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("email")
        @Expose
        private String email;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }
    }
}
