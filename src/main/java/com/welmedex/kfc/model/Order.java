/*
 * Maps one placed order with Gson: an id plus attributes holding the total as a string, the
 * completion time as text, the delivery state, the restaurant id, three payment flags and a line
 * items object. That object's "data" array lists the ordered products with name, quantity,
 * additions and image link. Every nested level is null when its key is absent, so readers check
 * each step.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One placed order. Its id, attributes and line items map the JSON keys of the same names.
 */
public class Order {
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

    /**
     * completed_at is read as "yyyy-MM-dd'T'HH:mm:ss.SSS"; delivery_state is preparing,
     * delivering or delivered.
     */
    public static class Attributes {
        /**
         * Kept as the received string; parse it before any arithmetic or formatting.
         */
        @SerializedName("total")
        @Expose
        private String totalOrderSum;
        /**
         * Stays text here, so a value not in that pattern passes Gson and fails only where it is
         * parsed.
         */
        @SerializedName("completed_at")
        @Expose
        private String completedAt;
        @SerializedName("delivery_state")
        @Expose
        private String deliveryState;
        @SerializedName("restaurant_id")
        @Expose
        private String restaurantId;
        /**
         * The three flags are primitives, so any absent one reads as false.
         */
        @SerializedName("online_payment")
        @Expose
        private boolean onlinePayment;
        @SerializedName("borica_processed")
        @Expose
        private boolean boricaProcessed;
        @SerializedName("borica_nav_problem")
        @Expose
        private boolean boricaNavProblem;
        @SerializedName("line_items")
        @Expose
        private LineItems lineItems;

        public String getTotalOrderSum() {
            return totalOrderSum;
        }

        public String getCompletedAt() {
            return completedAt;
        }

        /**
         * A plain string, so a value other than the three listed passes through unchanged.
         */
        public String getDeliveryState() {
            return deliveryState;
        }

        public String getRestaurantId() {
            return restaurantId;
        }

        public boolean isOnlinePayment() {
            return onlinePayment;
        }

        public boolean isBoricaProcessed() {
            return boricaProcessed;
        }

        public boolean isBoricaNavProblem() {
            return boricaNavProblem;
        }

        public LineItems getLineItems() {
            return lineItems;
        }
    }

    /**
     * The "line_items" object; its "data" array holds the ordered products.
     */
    public static class LineItems {
        @SerializedName("data")
        @Expose
        private List<OrderItem> data;

        public List<OrderItem> getData() {
            return data;
        }
    }

    public static class OrderItem {
        @SerializedName("attributes")
        @Expose
        private OrderItemAttributes attributes;
        /**
         * Null when "links" is absent; Links holds only the image.
         */
        @SerializedName("links")
        @Expose
        private Links links;

        public OrderItemAttributes getAttributes() {
            return attributes;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class OrderItemAttributes {
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * A primitive, so a missing quantity reads as 0.
         */
        @SerializedName("quantity")
        @Expose
        private int quantity;
        /**
         * Names of the chosen additions and sauce, one line each.
         */
        @SerializedName("additions")
        @Expose
        private List<String> additions;

        public String getName() {
            return name;
        }

        public int getQuantity() {
            return quantity;
        }

        /**
         * Null when the item has no "additions" key; an empty array gives an empty list.
         */
        public List<String> getAdditions() {
            return additions;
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
