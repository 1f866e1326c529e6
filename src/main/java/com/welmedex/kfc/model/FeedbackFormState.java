/*
 * Holds the outcome of checking the feedback form: an optional error value for the name, family,
 * email, phone and message fields, and a flag telling whether the form may be sent. The five-error
 * constructor always leaves the flag false, and the boolean one leaves every error null. The
 * setters change each part independently.
 */
package com.welmedex.kfc.model;

/**
 * Data validation state of the feedback form.
 */
public class FeedbackFormState {
    /**
     * Null means no error for that field. A non-null value is whatever the validating code put
     * there.
     */
    private Integer nameError;
    private Integer familyError;
    private Integer emailError;
    private Integer phoneError;
    private Integer messageError;

    private boolean isDataValid;

    public FeedbackFormState(Integer nameError,
                        Integer familyError,
                        Integer emailError,
                        Integer phoneError,
                        Integer messageError) {
        this.nameError = nameError;
        this.familyError = familyError;
        this.emailError = emailError;
        this.phoneError = phoneError;
        this.messageError = messageError;


        // Any state built from errors starts invalid, even when all five errors are null.
        isDataValid = false;
    }

    /**
     * Flag whether the data is valid to send the request
     */
    public FeedbackFormState(boolean isDataValid) {
        this.nameError = null;
        this.familyError = null;
        this.emailError = null;
        this.phoneError = null;
        this.messageError = null;
        this.isDataValid = isDataValid;
    }

    public Integer getNameError() {
        return nameError;
    }

    public void setNameError(Integer nameError) {
        this.nameError = nameError;
    }

    public Integer getFamilyError() {
        return familyError;
    }

    public void setFamilyError(Integer familyError) {
        this.familyError = familyError;
    }

    public Integer getEmailError() {
        return emailError;
    }

    public void setEmailError(Integer emailError) {
        this.emailError = emailError;
    }

    public Integer getPhoneError() {
        return phoneError;
    }

    public void setPhoneError(Integer phoneError) {
        this.phoneError = phoneError;
    }

    public Integer getMessageError() {
        return messageError;
    }

    public void setMessageError(Integer messageError) {
        this.messageError = messageError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }

    /**
     * Touches only the flag; the stored errors stay as they were.
     */
    public void setDataValid(boolean dataValid) {
        isDataValid = dataValid;
    }
}
