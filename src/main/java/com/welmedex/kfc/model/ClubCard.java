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
    @SerializedName("errors")
    @Expose
    private Errors errors;
    @SerializedName("data")
    @Expose
    private CardData cardData;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

        public List<String> getBase() {
            return base;
        }

        public void setBase(List<String> base) {
            this.base = base;
        }

        /**
         * The messages one a line, as the error dialog shows them.
         */
        @Override
        public String toString() {
            return base == null ? "" : TextUtils.join("\n", base);
        }
    }

    public static class CardData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("attributes")
        @Expose
        private Attributes attributes;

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

        public Attributes getAttributes() {
            return attributes;
        }

        public void setAttributes(Attributes attributes) {
            this.attributes = attributes;
        }
    }

    public static class Attributes {
        @SerializedName("number")
        @Expose
        private Long number;
        @SerializedName("points")
        @Expose
        private String points;
        @SerializedName("schema_code")
        @Expose
        private String schemaCode;
        @SerializedName("points_next_level")
        @Expose
        private String pointsNextLevel;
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

        public void setNumber(Long number) {
            this.number = number;
        }

        public String getPoints() {
            return points;
        }

        public void setPoints(String points) {
            this.points = points;
        }

        public String getSchemaCode() {
            return schemaCode;
        }

        public void setSchemaCode(String schemaCode) {
            this.schemaCode = schemaCode;
        }

        public String getPointsNextLevel() {
            return pointsNextLevel;
        }

        public void setPointsNextLevel(String pointsNextLevel) {
            this.pointsNextLevel = pointsNextLevel;
        }

        public Date getDateNextLevel() {
            return dateNextLevel;
        }

        public void setDateNextLevel(Date dateNextLevel) {
            this.dateNextLevel = dateNextLevel;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }
    }
}
