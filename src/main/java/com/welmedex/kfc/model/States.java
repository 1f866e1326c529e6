package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The states (cities) list. The top-level "data" array holds one StateData per state.
 */
public class States {
    @SerializedName("data")
    @Expose
    private List<StateData> stateData;

    public List<StateData> getStateData() {
        return stateData;
    }

    public void setStateData(List<StateData> stateData) {
        this.stateData = stateData;
    }

    /**
     * One state. Its id, type and attributes map the JSON keys of the same names.
     */
    public static class StateData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public StateData(String id, String type, String name) {
            this.id = id;
            this.type = type;
            this.attributes = new Attributes();
            this.attributes.setName(name);
        }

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
    }

    public static class Attributes {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
