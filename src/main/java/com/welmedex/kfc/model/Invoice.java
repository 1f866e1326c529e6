/*
 * Maps the invoice-details answer with Gson: a fetch fills "data" with an id and the company
 * attributes, and a save fills success and message. Absent keys leave object fields null.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer's saved invoice details under "data" (its id is null when none is saved), or the
 * "success" and "message" of a save.
 */
public class Invoice {
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * Boxed, so a fetch answer without "success" gives null rather than false.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;

    public Data getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public static class Data {
        /**
         * Check this id for null to tell whether details are saved before relying on the
         * attributes.
         */
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }
    }

    /**
     * nsn is the company's EIK; mol is the company's representative.
     */
    public static class Attributes {
        @SerializedName("company_name")
        @Expose
        private String companyName;
        @SerializedName("nsn")
        @Expose
        private String nsn;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("city")
        @Expose
        private String city;
        /**
         * A primitive, so an absent "vat_registration" reads as false, the same as an explicit
         * false.
         */
        @SerializedName("vat_registration")
        @Expose
        private boolean vatRegistration;
        @SerializedName("mol")
        @Expose
        private String mol;

        public String getCompanyName() {
            return companyName;
        }

        public String getNsn() {
            return nsn;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        /**
         * Returns the primitive, so the result is never null.
         */
        public boolean getVatRegistration() {
            return vatRegistration;
        }

        public String getMol() {
            return mol;
        }
    }
}
