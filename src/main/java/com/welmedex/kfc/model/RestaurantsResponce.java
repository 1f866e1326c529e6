/*
 * It has getters only, and getData returns null when the JSON has no data key and an empty list
 * for an empty array.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unwraps the top-level "data" array of restaurants.
 */
public class RestaurantsResponce {
    @SerializedName("data")
    @Expose
    private List<Restaurant> data;

    public List<Restaurant> getData() {
        return data;
    }
}
