/*
 * Gson envelope whose "data" key holds one Product. getData and setData read and write that
 * payload, which is null when the key is absent.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductResponce {
    @SerializedName("data")
    @Expose
    private Product product;

    public Product getData() {
        return product;
    }

    public void setData(Product product) {
        this.product = product;
    }
}
