package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unwraps the top-level "data" array of one taxon's products.
 */
public class MenuTaxonIndexResponce {
    @SerializedName("data")
    @Expose
    private List<MenuTaxonIndex> data;

    public List<MenuTaxonIndex> getData() {
        return data;
    }
}
