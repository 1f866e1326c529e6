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

        public Attributes getAttributes() {
            return attributes;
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
