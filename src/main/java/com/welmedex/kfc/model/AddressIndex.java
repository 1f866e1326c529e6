/*
 * Maps one delivery address from JSON with Gson: an id, an attributes object of contact, street
 * and building details, and a state object whose own "data" holds a States.StateData. Getters
 * return the parsed values unchanged, with null for any key the JSON lacks.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One delivery address. Its id and attributes map the JSON keys of the same names.
 */
public class AddressIndex {
    /**
     * Kept as a String, while the add or update reply in Address carries its id as an Integer, so
     * comparing the two needs a conversion.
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

    public static class Attributes {
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;
        @SerializedName("phone")
        @Expose
        private String phone;
        @SerializedName("city_name")
        @Expose
        private String cityName;
        @SerializedName("street")
        @Expose
        private String street;
        /**
         * The only numeric field here: a street_number that is neither a JSON number nor a numeric
         * string fails the whole parse. Cart.AddressAttributes maps the same key as a String.
         */
        @SerializedName("street_number")
        @Expose
        private Integer streetNumber;
        @SerializedName("building_type")
        @Expose
        private String buildingType;
        @SerializedName("block_number")
        @Expose
        private String blockNumber;
        @SerializedName("entrance")
        @Expose
        private String entrance;
        @SerializedName("floor")
        @Expose
        private String floor;
        @SerializedName("apartment")
        @Expose
        private String apartment;
        /**
         * Boxed, so an absent "default" key gives null rather than false; check for null before
         * unboxing.
         */
        @SerializedName("default")
        @Expose
        private Boolean isDefault;
        @SerializedName("state")
        @Expose
        private State state;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getCityName() {
            return cityName;
        }

        public String getStreet() {
            return street;
        }

        public Integer getStreetNumber() {
            return streetNumber;
        }

        public String getBuildingType() {
            return buildingType;
        }

        public String getBlockNumber() {
            return blockNumber;
        }

        public String getEntrance() {
            return entrance;
        }

        public String getFloor() {
            return floor;
        }

        public String getApartment() {
            return apartment;
        }

        public Boolean getDefault() {
            return isDefault;
        }

        public State getState() {
            return state;
        }
    }

    /**
     * The address's state, nested under its own "data" key.
     */
    public static class State {
        /**
         * Points at States.StateData, not Cart.StateData, so this state and the cart's
         * default-address state are different types.
         */
        @SerializedName("data")
        @Expose
        private States.StateData stateData;

        /**
         * Returns null when the state object has no "data", and getState is null when "state" is
         * absent, so callers check both levels.
         */
        public States.StateData StateData() {
            return stateData;
        }
    }
}
