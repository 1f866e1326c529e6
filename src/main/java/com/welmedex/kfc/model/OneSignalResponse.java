package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The push API's answer to a created notification; it is only printed.
 */
public class OneSignalResponse {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("recipients")
    @Expose
    private int recipients;

    @Override
    public String toString() {
        return "OneSignalResponse{" +
                "id='" + id + '\'' +
                ", recipients=" + recipients +
                '}';
    }
}
