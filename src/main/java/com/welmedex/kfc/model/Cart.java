/*
 * Maps the cart object that CartResponce carries under "data", using Gson: attributes hold the
 * totals as strings, counts as ints, and three nested objects (line items, payment methods,
 * default address) that each wrap their payload in a "data" key. Readers walk from getAttributes
 * down through those wrappers, and any absent object along the way is null, so each level needs a
 * null check. The setters on Attributes change totals, count and lines on a parsed cart in place.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The current order (cart): the "data" object of the cart answers. Only its attributes are read.
 */
public class Cart {
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Totals stay strings exactly as received, so any arithmetic must parse them first.
     */
    public static class Attributes {
        @SerializedName("total")
        @Expose
        private String total;
        @SerializedName("item_total")
        @Expose
        private String itemTotal;
        @SerializedName("adjustment_total")
        @Expose
        private String adjustmentTotal;
        @SerializedName("shipment_total")
        @Expose
        private String shipmentTotal;
        /**
         * Kept as the string the server sends, not a boolean, so any test on it compares text.
         */
        @SerializedName("free_delivery")
        @Expose
        private String freeDelivery;
        @SerializedName("nav_coupon_code")
        @Expose
        private String navCouponCode;
        /**
         * A primitive int, so an absent "item_count" reads as 0 and cannot be told apart from an
         * empty cart.
         */
        @SerializedName("item_count")
        @Expose
        private int itemCount;
        /**
         * Also a primitive: an absent "delivery_time" gives 0, which the getter's rule reads as no
         * delivery.
         */
        @SerializedName("delivery_time")
        @Expose
        private int deliveryTime;
        @SerializedName("line_items")
        @Expose
        private LineItems lineItems;
        /**
         * Null when the answer omits "payment_methods"; PaymentMethods.getData may be null too, so
         * both levels need checks.
         */
        @SerializedName("payment_methods")
        @Expose
        private PaymentMethods paymentMethods;
        @SerializedName("default_address")
        @Expose
        private DefaultAddress defaultAddress;

        public String getTotal() {
            return total;
        }

        /**
         * Setters replace the received text directly; nothing recomputes total from the other
         * fields, so changing one leaves the rest as they were.
         */
        public void setTotal(String total) {
            this.total = total;
        }

        public String getItemTotal() {
            return itemTotal;
        }

        public void setItemTotal(String itemTotal) {
            this.itemTotal = itemTotal;
        }

        public String getAdjustmentTotal() {
            return adjustmentTotal;
        }

        public void setAdjustmentTotal(String adjustmentTotal) {
            this.adjustmentTotal = adjustmentTotal;
        }

        public String getShipmentTotal() {
            return shipmentTotal;
        }

        public void setShipmentTotal(String shipmentTotal) {
            this.shipmentTotal = shipmentTotal;
        }

        public String getFreeDelivery() {
            return freeDelivery;
        }

        public void setFreeDelivery(String freeDelivery) {
            this.freeDelivery = freeDelivery;
        }

        public String getNavCouponCode() {
            return navCouponCode;
        }

        public void setNavCouponCode(String navCouponCode) {
            this.navCouponCode = navCouponCode;
        }

        public int getItemCount() {
            return itemCount;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        /**
         * Minutes until delivery; 0 means no delivery to the cart's address.
         */
        public int getDeliveryTime() {
            return deliveryTime;
        }

        public LineItems getLineItems() {
            return lineItems;
        }

        /**
         * Replaces the whole line list object; itemCount and the totals are not updated with it.
         */
        public void setLineItems(LineItems lineItems) {
            this.lineItems = lineItems;
        }

        public PaymentMethods getPaymentMethods() {
            return paymentMethods;
        }

        public DefaultAddress getDefaultAddress() {
            return defaultAddress;
        }
    }

    /**
     * The "line_items" object; its "data" array holds the cart lines.
     */
    public static class LineItems {
        /**
         * Null when "line_items" has no "data" key; an empty JSON array gives an empty list.
         */
        @SerializedName("data")
        @Expose
        private List<Product> products;

        public List<Product> getProducts() {
            return products;
        }
    }

    /**
     * One cart line. Its id is the line item id that quantity and remove requests send back.
     */
    public static class Product {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private ProductAttributes productAttributes;
        /**
         * Null when the line has no "links" object, so check it before reading the image.
         */
        @SerializedName("links")
        @Expose
        private Links links;

        public String getId() {
            return id;
        }

        public ProductAttributes getProductAttributes() {
            return productAttributes;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class ProductAttributes {
        /**
         * Catalog product id, distinct from the line item id held in Product.
         */
        @SerializedName("product_id")
        @Expose
        private int productId;
        @SerializedName("name")
        @Expose
        private String name;
        /**
         * Price of one piece, as a string.
         */
        @SerializedName("price")
        @Expose
        private String price;
        /**
         * A line's total is price times quantity after parsing the price: "4.50" with quantity 2
         * gives 9.00.
         */
        @SerializedName("quantity")
        @Expose
        private int quantity;

        public int getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public int getQuantity() {
            return quantity;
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

    /**
     * The "payment_methods" object; its "data" array holds the methods offered at checkout.
     */
    public static class PaymentMethods {
        @SerializedName("data")
        @Expose
        private List<PaymentData> data;

        public List<PaymentData> getData() {
            return data;
        }
    }

    public static class PaymentData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private PaymentAttributes attributes;

        public String getId() {
            return id;
        }

        public PaymentAttributes getAttributes() {
            return attributes;
        }
    }

    public static class PaymentAttributes {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * The "default_address" object; its "data" is null when the customer has no default address.
     */
    public static class DefaultAddress {
        @SerializedName("data")
        @Expose
        private AddressData address;

        public AddressData getAddress() {
            return address;
        }
    }

    public static class AddressData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private AddressAttributes addressAttributes;

        /**
         * The same string form as AddressIndex.getId, so the default address can be matched in the
         * address list with equals.
         */
        public String getId() {
            return id;
        }

        public AddressAttributes getAddressAttributes() {
            return addressAttributes;
        }
    }

    public static class AddressAttributes {
        @SerializedName("street")
        @Expose
        private String street;
        /**
         * Maps street_number as a String here, while AddressIndex.Attributes maps the same key as
         * an Integer, so a non-numeric value parses here but not there.
         */
        @SerializedName("street_number")
        @Expose
        private String infoNumber;
        /**
         * This is Cart.State, not AddressIndex.State: its getStateData yields Cart.StateData.
         */
        @SerializedName("state")
        @Expose
        private State state;

        public String getStreet() {
            return street;
        }

        public String getInfoNumber() {
            return infoNumber;
        }

        public State getState() {
            return state;
        }
    }

    /**
     * The address's state (city) object; its "data" holds the state's id and name.
     */
    public static class State {
        @SerializedName("data")
        @Expose
        private StateData stateData;

        public StateData getStateData() {
            return stateData;
        }
    }

    public static class StateData {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("attributes")
        @Expose
        private StateAttributes stateAttributes;

        public String getId() {
            return id;
        }

        public StateAttributes getStateAttributes() {
            return stateAttributes;
        }
    }

    /**
     * The state's name is reached as
     * getAddressAttributes().getState().getStateData().getStateAttributes().getName(), each step
     * null when its key is absent.
     */
    public static class StateAttributes {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
