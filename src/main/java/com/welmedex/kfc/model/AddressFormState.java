/*
 * Holds the result of checking the address form: one optional error value per field and a flag
 * telling whether the form may be sent. A caller builds it either with the six per-field errors,
 * which always leaves the flag false, or with just the flag, which leaves every error null. The
 * setters can then change any part on its own.
 */
package com.welmedex.kfc.model;

/**
 * Data validation state of the address form.
 */
public class AddressFormState {
    /**
     * Each error is nullable, and null means that field has no error, as the boolean constructor
     * shows. What a non-null value stands for is up to the code that reads it.
     */
    private Integer addressNameError;
    private Integer addressFamilyError;
    private Integer addressPhoneError;
    private Integer addressCityError;
    private Integer addressStreetError;
    private Integer addressBuildingsError;

    private boolean isDataValid;

    public AddressFormState(Integer addressNameError,
                            Integer addressFamilyError,
                            Integer addressPhoneError,
                            Integer addressCityError,
                            Integer addressStreetError,
                            Integer addressBuildingsError) {
        this.addressNameError = addressNameError;
        this.addressFamilyError = addressFamilyError;
        this.addressPhoneError = addressPhoneError;
        this.addressCityError = addressCityError;
        this.addressStreetError = addressStreetError;
        this.addressBuildingsError = addressBuildingsError;


        // Passing errors makes the form invalid even if every argument is null. Only the boolean
        // constructor or setDataValid can mark it valid.
        isDataValid = false;
    }

    /**
     * Flag whether the data is valid to send the request
     */
    public AddressFormState(boolean isDataValid) {
        this.addressNameError = null;
        this.addressFamilyError = null;
        this.addressPhoneError = null;
        this.addressCityError = null;
        this.addressStreetError = null;
        this.addressBuildingsError = null;
        this.isDataValid = isDataValid;
    }

    public Integer getAddressNameError() {
        return addressNameError;
    }

    public void setAddressNameError(Integer addressNameError) {
        this.addressNameError = addressNameError;
    }

    public Integer getAddressFamilyError() {
        return addressFamilyError;
    }

    public void setAddressFamilyError(Integer addressFamilyError) {
        this.addressFamilyError = addressFamilyError;
    }

    public Integer getAddressPhoneError() {
        return addressPhoneError;
    }

    public void setAddressPhoneError(Integer addressPhoneError) {
        this.addressPhoneError = addressPhoneError;
    }

    public Integer getAddressCityError() {
        return addressCityError;
    }

    public void setAddressCityError(Integer addressCityError) {
        this.addressCityError = addressCityError;
    }

    public Integer getAddressStreetError() {
        return addressStreetError;
    }

    public void setAddressStreetError(Integer addressStreetError) {
        this.addressStreetError = addressStreetError;
    }

    public Integer getAddressBuildingsError() {
        return addressBuildingsError;
    }

    public void setAddressBuildingsError(Integer addressBuildingsError) {
        this.addressBuildingsError = addressBuildingsError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }

    /**
     * Changes only the flag and leaves all six error fields as they are.
     */
    public void setDataValid(boolean dataValid) {
        isDataValid = dataValid;
    }
}
