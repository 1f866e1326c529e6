/*
 * Maps the auth answer with Gson, or is built directly with its constructor; the setters change
 * any field afterwards.
 */
package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to sign in, sign up, token refresh and password reset: success, message and tokens.
 */
public class LoginResult {
    /**
     * A primitive, so an answer without "success" reads as false.
     */
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the JSON lacks "auth_token"; check success before storing it.
     */
    @SerializedName("auth_token")
    @Expose
    private String authToken;
    @SerializedName("refresh_token")
    @Expose
    private String refreshToken;

    /**
     * With no no-argument constructor, Gson fills the fields without calling this one; it runs
     * only when code builds a result itself.
     */
    public LoginResult(boolean success, String message, String authToken, String refreshToken) {
        this.success = success;
        this.message = message;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
