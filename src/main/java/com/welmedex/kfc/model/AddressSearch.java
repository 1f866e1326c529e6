/*
 * Maps the street-suggestion answer with Gson: a top-level "data" array whose entries each hold an
 * id and attributes with the street name. No matches give an empty list; an absent "data" key
 * gives null.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Street suggestions for a search term, one SearchData each in the top-level "data" array.
 */
public class AddressSearch {
    @SerializedName("data")
    @Expose
    private List<SearchData> data;

    public List<SearchData> getData() {
        return data;
    }

    public static class SearchData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public String getId() {
            return id;
        }

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {
        @SerializedName("street")
        @Expose
        private String street;

        public String getStreet() {
            return street;
        }
    }
}
