package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home screen blocks under "data": each has its image under "links" and the screen it opens under "attributes".
 */
public class HomeBlocks {
    @SerializedName("data")
    @Expose
    private List<HomeBlockData> data;

    public List<HomeBlockData> getData() {
        return data;
    }

    public static class HomeBlockData {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;
        @SerializedName("links")
        @Expose
        private Links links;

        public Attributes getAttributes() {
            return attributes;
        }

        public Links getLinks() {
            return links;
        }
    }

    /**
     * screen is a deep link value (see utility/DeepLink), handed to the home fragment on a tap.
     */
    public static class Attributes {
        @SerializedName("screen")
        @Expose
        private String screen;

        public String getScreen() {
            return screen;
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
