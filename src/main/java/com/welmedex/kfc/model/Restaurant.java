/*
 * Gson model of one restaurant, whose attributes object carries its name, address, opening hours,
 * coordinates and three flags. It has getters only, so values come from deserialization. A missing
 * flag reads as false and a missing string as null.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One restaurant of the map and the list. Coordinates stay strings, parsed where they are used.
 */
public class Restaurant {
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * working_time separates its lines with commas; outer_operator places a restaurant after the own ones.
     */
    public static class Attributes {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("working_time")
        @Expose
        private String workingTime;
        /**
         * Kept as text such as "42.69". Double.parseDouble throws on null or non-numeric text, so
         * a restaurant with a missing coordinate needs handling before it is placed on the map.
         */
        @SerializedName("lat")
        @Expose
        private String lat;
        @SerializedName("lng")
        @Expose
        private String lng;
        /**
         * The Java name is spelled outher but the JSON key is outer_operator, and the annotation,
         * not the field name, decides the mapping.
         */
        @SerializedName("outer_operator")
        @Expose
        private boolean outherOperator;
        @SerializedName("drive_thru")
        @Expose
        private boolean driveThru;
        @SerializedName("wifi")
        @Expose
        private boolean wifi;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getWorkingTime() {
            return workingTime;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public boolean isOutherOperator() {
            return outherOperator;
        }

        public boolean isDriveThru() {
            return driveThru;
        }

        public boolean isWifi() {
            return wifi;
        }
    }
}
