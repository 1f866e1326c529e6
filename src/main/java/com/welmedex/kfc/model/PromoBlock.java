package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One promo block of the home screen: its id (fetched again as a PromoBlockIndex) and image.
 */
public class PromoBlock {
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
