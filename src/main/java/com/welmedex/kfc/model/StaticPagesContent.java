/*
 * Gson reads a page as data, then attributes, then title and content. An absent level leaves its
 * getter null, so a reader walks getData().getAttributes() and checks each step.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One static page under "data": its title and its HTML content.
 */
public class StaticPagesContent {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }
    }

    public static class Attributes {
        @SerializedName("title")
        @Expose
        private String title;
        /**
         * Held as one string. Gson undoes JSON escapes such as \" but leaves HTML entities
         * untouched.
         */
        @SerializedName("content")
        @Expose
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
