/*
 * Gson envelope for a reply carrying one PromoBlockIndex under the top-level "data" key.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.SerializedName;

public class PromoBlockIndexResponce {
    @SerializedName("data")
    private PromoBlockIndex promoBlockIndex;

    public PromoBlockIndexResponce(PromoBlockIndex promoBlockIndex) {
        this.promoBlockIndex = promoBlockIndex;
    }

    public PromoBlockIndex getPromoBlockIndex() {
        return promoBlockIndex;
    }

    public void setPromoBlockIndex(PromoBlockIndex promoBlockIndex) {
        this.promoBlockIndex = promoBlockIndex;
    }

    /**
     * Delegates to the payload's own toString, so the output is only as detailed as that class
     * prints.
     */
    @Override
    public String toString() {
        return "PromoBlockIndexResponce{" +
                "promoBlockIndex=" + promoBlockIndex +
                '}';
    }
}
