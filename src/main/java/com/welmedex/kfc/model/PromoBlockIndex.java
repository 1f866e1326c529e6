/*
 * Gson model of a promo block's detail, whose attributes hold a title and up to two products. Each
 * product is reached through its own data wrapper, as
 * getAttributes().getProduct().getProductData(). A missing key leaves its object null, so
 * second_product can be null and has to be checked before use.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One promo block with its title and its one or two products, each wrapped in its own "data".
 */
public class PromoBlockIndex {
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("product")
        @Expose
        private Product product;
        @SerializedName("second_product")
        @Expose
        private Product secondProduct;

        public String getTitle() {
            return title;
        }

        public Product getProduct() {
            return product;
        }

        public Product getSecondProduct() {
            return secondProduct;
        }
    }

    /**
     * This nested Product shadows com.welmedex.kfc.model.Product inside the file, so the
     * Attributes fields above hold this wrapper and not the full product model.
     */
    public static class Product {
        @SerializedName("data")
        @Expose
        private ProductData productData;

        public ProductData getProductData() {
            return productData;
        }
    }

    /**
     * The id is the product id opened by ItemSetActivity; it has to be numeric (used as the list item id).
     */
    public static class ProductData {
        @SerializedName("id")
        @Expose
        private String id;
        /**
         * Only the name and the image link of a promo product are mapped, and Gson skips any other
         * key.
         */
        @SerializedName("attributes")
        @Expose
        private ProductAttributes attributes;
        @SerializedName("links")
        @Expose
        private ProductLinks links;

        public String getId() {
            return id;
        }

        public ProductAttributes getAttributes() {
            return attributes;
        }

        public ProductLinks getLinks() {
            return links;
        }
    }

    public static class ProductAttributes {
        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Separate from Product.Links, though it maps the same image key.
     */
    public static class ProductLinks {
        @SerializedName("image")
        @Expose
        private String image;

        public String getImage() {
            return image;
        }
    }
}
