package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderIdResponce {
    /**
     * Unwraps the top-level "data" key of a single-order answer.
     */
    @SerializedName("data")
    @Expose
    private Order order;

    public Order getOrder() {
        return order;
    }
}
