package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The menu tree: the root's attributes hold the sections ("children"), each with its own children (the tabs).
 */
public class MenuIndex {
    @SerializedName("attributes")
    @Expose
    private Attributes menuAttributes;

    public Attributes getMenuAttributes() {
        return menuAttributes;
    }

    public static class Attributes {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("children")
        @Expose
        private List<Child> children;

        public String getName() {
            return name;
        }

        public List<Child> getChildren() {
            return children;
        }
    }

    /**
     * A section or tab; its id is the taxon id whose products fill the tab's grid.
     */
    public static class Child {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;
        @SerializedName("links")
        @Expose
        private Links links;

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class Links {
        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
