package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The active talons (vouchers) under "data", and under "links" whether the request was made as a
 * signed-in customer.
 */
public class Talons {
    @SerializedName("data")
    @Expose
    private List<Talon> talons;

    /**
     * Read directly by TalonsRepository: a false current_user for a sent token means the token has
     * expired.
     */
    @SerializedName("links")
    @Expose
    public Links links;

    public List<Talon> getTalons() {
        return talons;
    }

    public static class Links {
        @SerializedName("current_user")
        @Expose
        public boolean currentUser;
    }

    public static class Talon {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;
        @SerializedName("links")
        @Expose
        private TalonLinks links;

        public Attributes getAttributes() {
            return attributes;
        }

        public TalonLinks getLinks() {
            return links;
        }
    }

    /**
     * number is the code applied as a promo code; a talon that is not visible is shown greyed and
     * asks the user to log in.
     */
    public static class Attributes {
        @SerializedName("number")
        @Expose
        private String number;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("visible")
        @Expose
        private boolean visible;
        @SerializedName("usable")
        @Expose
        private boolean usable;

        public String getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public boolean getVisible() {
            return visible;
        }

        public boolean isUsable() {
            return usable;
        }
    }

    public static class TalonLinks {
        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
