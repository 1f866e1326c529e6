/*
 * Maps one menu entry from a JSON reply into Java fields: an id, a type, an attributes object and
 * a links object, each bound to its JSON key by @SerializedName. The two nested classes carry
 * those sub-objects. The toString methods chain into each other, so one call prints the whole
 * entry. Nothing is converted on the way in: every value, price and person count included, stays
 * the string the server sent.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MenuTaxonIndex {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("attributes")
    @Expose
    private TaxonItemAttributes attributes;
    @SerializedName("links")
    @Expose
    private TaxonItemLinks links;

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

    public TaxonItemAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(TaxonItemAttributes attributes) {
        this.attributes = attributes;
    }

    public TaxonItemLinks getLinks() {
        return links;
    }

    public void setLinks(TaxonItemLinks links) {
        this.links = links;
    }

    @Override
    public String toString() {
        // attributes and links are appended through their own toString, so their values appear
        // inline, and a null prints as null.
        return "MenuTaxonIndex{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", attributes=" + attributes +
                ", links=" + links +
                '}';
    }

    public class TaxonItemAttributes {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("price")
        @Expose
        private String price;

        /**
         * The JSON key person_number maps to this camel-case field.
         */
        @SerializedName("person_number")
        @Expose
        private String personNumber;

        @SerializedName("badge")
        @Expose
        private String badge;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPersonNumber() {
            return personNumber;
        }

        public void setPersonNumber(String personNumber) {
            this.personNumber = personNumber;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        @Override
        public String toString() {
            return "TaxonItemAttributes{" +
                    "name='" + name + '\'' +
                    ", price='" + price + '\'' +
                    ", personNumber='" + personNumber + '\'' +
                    ", badge='" + badge + '\'' +
                    '}';
        }
    }

    public static class TaxonItemLinks {
        @SerializedName("url")
        @Expose
        private String url;

        @SerializedName("image")
        @Expose
        private String image;

        /**
         * The accessor names differ from the JSON keys: this returns the value of "url", and
         * getTaxonItemImage returns the value of "image".
         */
        public String getTaxonItemUrl() {
            return url;
        }

        public void setTaxonItemUrl(String url) {
            this.url = url;
        }

        public String getTaxonItemImage() {
            return image;
        }

        public void setTaxonItemImage(String image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return "TaxonItemLinks{" +
                    "url='" + url + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
    }
}
