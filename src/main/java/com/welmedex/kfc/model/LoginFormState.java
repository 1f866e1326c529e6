/*
 * Holds the outcome of checking the login form: optional errors for username, password, repeated
 * password and the checkbox, plus a flag telling whether the request may be sent. It has no
 * setters, so a state never changes after construction. The error constructor always gives an
 * invalid state, and the boolean one leaves all errors null.
 */
package com.welmedex.kfc.model;

/**
 * Data validation state of the login form.
 */
public class LoginFormState {
    private Integer usernameError;
    private Integer passwordError;
    private Integer passwordAgainError;
    private Integer checkBoxCheckedError;

    private boolean isDataValid;

    public LoginFormState(Integer usernameError, Integer passwordError, Integer passwordAgainError, Integer checkBoxCheckedError) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.passwordAgainError = passwordAgainError;
        this.checkBoxCheckedError = checkBoxCheckedError;

        // The state is invalid even when every error passed is null.
        this.isDataValid = false;
    }

    /**
     * Flag whether the data is valid to send the request
     */
    public LoginFormState(boolean isDataValid) {
        this.usernameError = null;
        this.passwordError = null;
        this.passwordAgainError = null;
        this.checkBoxCheckedError = null;
        this.isDataValid = isDataValid;
    }

    public Integer getUsernameError() {
        return usernameError;
    }

    public Integer getPasswordError() {
        return passwordError;
    }

    public Integer getPasswordAgainError() {
        return passwordAgainError;
    }

    public Integer getCheckBoxCheckedError() {
        return checkBoxCheckedError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }
}
