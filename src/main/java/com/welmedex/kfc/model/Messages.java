package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Server notices: each of "messages" is shown in its own dialog when "success" is true.
 */
public class Messages {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("messages")
    @Expose
    private List<String> messages;

    public boolean getSuccess() {
        return success;
    }

    public List<String> getMessages() {
        return messages;
    }
}
