package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One delivery address. Its id, type and attributes map the JSON keys of the same names.
 */
public class AddressIndex {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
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
        @SerializedName("default")
        @Expose
        private Boolean isDefault;
        @SerializedName("state")
        @Expose
        private State state;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public Integer getStreetNumber() {
            return streetNumber;
        }

        public void setStreetNumber(Integer streetNumber) {
            this.streetNumber = streetNumber;
        }

        public String getBuildingType() {
            return buildingType;
        }

        public void setBuildingType(String buildingType) {
            this.buildingType = buildingType;
        }

        public String getBlockNumber() {
            return blockNumber;
        }

        public void setBlockNumber(String blockNumber) {
            this.blockNumber = blockNumber;
        }

        public String getEntrance() {
            return entrance;
        }

        public void setEntrance(String entrance) {
            this.entrance = entrance;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getApartment() {
            return apartment;
        }

        public void setApartment(String apartment) {
            this.apartment = apartment;
        }

        public Boolean getDefault() {
            return isDefault;
        }

        public void setDefault(Boolean isDefault) {
            this.isDefault = isDefault;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }
    }

    /**
     * The address's state, nested under its own "data" key.
     */
    public static class State {
        @SerializedName("data")
        @Expose
        private States.StateData stateData;

        public States.StateData StateData() {
            return stateData;
        }

        public void setStateData(States.StateData stateData) {
            this.stateData = stateData;
        }
    }
}
