/*
 * Gson envelope for a reply whose payload sits under the top-level "data" key. getMenuIndex
 * returns that payload, or null if the key is absent.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.SerializedName;

public class MenuIndexResponce {
    @SerializedName("data")
    private MenuIndex menuIndex;

    public MenuIndexResponce(MenuIndex menuIndex) {
        this.menuIndex = menuIndex;
    }

    public MenuIndex getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(MenuIndex menuIndex) {
        this.menuIndex = menuIndex;
    }
}
