package com.welmedex.kfc.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the cart calls. A plain cart answer carries only "data"; checkout and errors carry
 * "success" and "message", and a successful checkout also the order id and payment details.
 */
public class CartResponce {
    @SerializedName("data")
    @Expose
    private Cart cart;
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("errors")
    @Expose
    private List<String> errors;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("payment_url")
    @Expose
    private String paymentUrl;
    /**
     * The card gateway's form fields as JSON text (a string), handed to PaymentActivity.
     */
    @SerializedName("payment_body")
    @Expose
    private String paymentBody;

    public CartResponce(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Cart getCart() {
        return cart;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getPaymentBody() {
        return paymentBody;
    }
}
