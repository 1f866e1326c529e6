/*
 * Gson maps a product JSON object onto this tree of nested static classes, each mirroring one
 * nested object. There are no setters, so every value comes from deserialization. A key absent
 * from the JSON leaves a String or object null, a boolean false and an int 0. Sauces and extras
 * sit two wrappers deep, reached as getAttributes().getTrimmings().getData() and
 * getAttributes().getAdditions().getAdditionItems(), and each step can be null.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One product with its trimmings (sauces) and additions. Its id, attributes and links map the
 * JSON keys of the same names.
 */
public class Product {
    /**
     * Kept as a string even when the JSON holds a number, since Gson writes a JSON number into a
     * String field as its text.
     */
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

    /**
     * Price and person_number stay strings exactly as received, so any arithmetic must parse
     * them first.
     */
    public static class Attributes {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("price")
        @Expose
        private String price;
        @SerializedName("person_number")
        @Expose
        private String personNumber;
        @SerializedName("badge")
        @Expose
        private String badge;
        /**
         * True for a bucket that can be split between original and hot pieces.
         */
        @SerializedName("meter")
        @Expose
        private boolean meter;
        /**
         * A missing key leaves 0. Gson also reads a quoted number such as "3" into this int, but
         * text that is not a number fails the whole parse.
         */
        @SerializedName("number_meter")
        @Expose
        private int numberMeter;
        @SerializedName("trimmings")
        @Expose
        private Trimmings trimmings;
        @SerializedName("additions")
        @Expose
        private Additions additions;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getPersonNumber() {
            return personNumber;
        }

        public String getBadge() {
            return badge;
        }

        /**
         * Named get rather than is. A missing or null meter key reads as false, because Gson does
         * not set a primitive field from a JSON null.
         */
        public boolean getMeter() {
            return meter;
        }

        public int getNumberMeter() {
            return numberMeter;
        }

        public Trimmings getTrimmings() {
            return trimmings;
        }

        public Additions getAdditions() {
            return additions;
        }
    }

    /**
     * This is distinct from PromoBlock.Links and is reused by AdditionItem, so an addition's image
     * is read the same way as the product's.
     */
    public static class Links {
        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }

    /**
     * The "trimmings" object; its "data" array holds the sauces to choose from.
     */
    public static class Trimmings {
        /**
         * Null when trimmings has no data key, and an empty list for an empty array, so readers
         * have to check for both.
         */
        @SerializedName("data")
        @Expose
        private List<Sauce> data;

        public List<Sauce> getData() {
            return data;
        }
    }

    /**
     * Only attributes is mapped, and Gson skips any other key of a sauce object.
     */
    public static class Sauce {
        @SerializedName("attributes")
        @Expose
        private SauceAttributes attributes;

        public SauceAttributes getAttributes() {
            return attributes;
        }
    }

    public static class SauceAttributes {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("option_value_id")
        @Expose
        private String optionValueId;

        public String getName() {
            return name;
        }

        public String getOptionValueId() {
            return optionValueId;
        }
    }

    /**
     * The "additions" object; its "data" array holds the extras to choose from.
     */
    public static class Additions {
        @SerializedName("data")
        @Expose
        private List<AdditionItem> additionItems;

        public List<AdditionItem> getAdditionItems() {
            return additionItems;
        }
    }

    public static class AdditionItem {
        @SerializedName("attributes")
        @Expose
        private AdditionAttributes itemAttributes;
        @SerializedName("links")
        @Expose
        private Links links;

        public AdditionAttributes getItemAttributes() {
            return itemAttributes;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class AdditionAttributes {
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Price and option value id stay strings as received, so an addition's price has to be
         * parsed before it is summed with the product's.
         */
        @SerializedName("price")
        @Expose
        private String price;
        @SerializedName("option_value_id")
        @Expose
        private String optionValueId;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getOptionValueId() {
            return optionValueId;
        }
    }
}
