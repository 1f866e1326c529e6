package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One slide of an image slider: its id and its image under "links".
 */
public class SlideImage {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("links")
    @Expose
    private Links links;

    public String getId() {
        return id;
    }

    public Links getLinks() {
        return links;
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
