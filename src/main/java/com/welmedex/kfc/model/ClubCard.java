/*
 * Maps the club card answer with Gson: a fetch fills "data" with the card's attributes, while an
 * add fills success, message and an errors object whose base messages Errors.toString joins for
 * display. The setters for errors and card data let code build or clear these parts itself.
 */
package com.welmedex.kfc.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The user's club card in "data"; the reply to adding one carries success, message and errors.
 */
public class ClubCard {
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * An object with a "base" array, not a plain list as in Address, so it is read through
     * toString.
     */
    @SerializedName("errors")
    @Expose
    private Errors errors;
    @SerializedName("data")
    @Expose
    private CardData cardData;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Errors getErrors() {
        return errors;
    }

    public void setErrors(Errors errors) {
        this.errors = errors;
    }

    public CardData getCardData() {
        return cardData;
    }

    public void setCardData(CardData cardData) {
        this.cardData = cardData;
    }

    public static class Errors {
        @SerializedName("base")
        @Expose
        private List<String> base;

        public void setBase(List<String> base) {
            this.base = base;
        }

        /**
         * The messages one a line, as the error dialog shows them.
         */
        @Override
        public String toString() {
            // For example base ["a", "b"] gives "a\nb"; a null list gives "", and so does an empty
            // one.
            return base == null ? "" : TextUtils.join("\n", base);
        }
    }

    public static class CardData {
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

        public Attributes getAttributes() {
            return attributes;
        }

        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }
    }

    public static class Attributes {
        /**
         * Held as a Long, so leading zeros in a card number are not kept, and a value beyond the
         * long range fails the parse.
         */
        @SerializedName("number")
        @Expose
        private Long number;
        /**
         * Points stay strings as received and must be parsed before comparing them with
         * points_next_level.
         */
        @SerializedName("points")
        @Expose
        private String points;
        @SerializedName("schema_code")
        @Expose
        private String schemaCode;
        @SerializedName("points_next_level")
        @Expose
        private String pointsNextLevel;
        /**
         * Gson builds this Date with its date adapter, so the JSON text must match the format that
         * adapter expects or the whole parse fails.
         */
        @SerializedName("date_next_level")
        @Expose
        private Date dateNextLevel;
        @SerializedName("first_name")
        @Expose
        private String firstName;
        @SerializedName("last_name")
        @Expose
        private String lastName;

        public Long getNumber() {
            return number;
        }

        public String getPoints() {
            return points;
        }

        public String getSchemaCode() {
            return schemaCode;
        }

        public String getPointsNextLevel() {
            return pointsNextLevel;
        }

        public Date getDateNextLevel() {
            return dateNextLevel;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }
}
