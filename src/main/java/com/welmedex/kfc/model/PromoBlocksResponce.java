/*
 * Gson envelope for a reply whose "data" key holds an array, read into a list of PromoBlock
 * objects.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromoBlocksResponce {
    @SerializedName("data")
    private ArrayList<PromoBlock> promoBlocksList;

    public PromoBlocksResponce(ArrayList<PromoBlock> promoBlocksList) {
        this.promoBlocksList = promoBlocksList;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show in this object. The list is
     * null if "data" was missing.
     */
    public ArrayList<PromoBlock> getPromoBlocksList() {
        return promoBlocksList;
    }

    public void setPromoBlocksList(ArrayList<PromoBlock> promoBlocksList) {
        this.promoBlocksList = promoBlocksList;
    }

    @Override
    public String toString() {
        return "PromoBlocksResponce{" +
                "promoBlocksList=" + promoBlocksList +
                '}';
    }
}
