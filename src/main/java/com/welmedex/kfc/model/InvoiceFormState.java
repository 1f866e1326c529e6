/*
 * Holds the outcome of checking the invoice form: an optional error for the company name, eik,
 * company address, city and mol fields, and a flag telling whether the form may be sent. The
 * five-error constructor always leaves the flag false, and the boolean one leaves all errors null.
 * Each setter afterwards changes one part without touching the others.
 */
package com.welmedex.kfc.model;

/**
 * Data validation state of the invoice form.
 */
public class InvoiceFormState {
    /**
     * Null means no error for that field. A non-null value is whatever the validating code
     * supplied.
     */
    private Integer companyNameError;
    private Integer eikError;
    private Integer companyAddressError;
    private Integer cityError;
    private Integer molError;

    private boolean isDataValid;

    public InvoiceFormState(Integer companyNameError,
                        Integer eikError,
                        Integer companyAddressError,
                        Integer cityError,
                        Integer molError) {
        this.companyNameError = companyNameError;
        this.eikError = eikError;
        this.companyAddressError = companyAddressError;
        this.cityError = cityError;
        this.molError = molError;


        // The state starts invalid even if all five errors passed in are null. Only the boolean
        // constructor or setDataValid makes it valid.
        isDataValid = false;
    }

    /**
     * Flag whether the data is valid to send the request
     */
    public InvoiceFormState(boolean isDataValid) {
        this.companyNameError = null;
        this.eikError = null;
        this.companyAddressError = null;
        this.cityError = null;
        this.molError = null;
        this.isDataValid = isDataValid;
    }

    public Integer getCompanyNameError() {
        return companyNameError;
    }

    public void setCompanyNameError(Integer companyNameError) {
        this.companyNameError = companyNameError;
    }

    public Integer getEikError() {
        return eikError;
    }

    public void setEikError(Integer eikError) {
        this.eikError = eikError;
    }

    public Integer getCompanyAddressError() {
        return companyAddressError;
    }

    public void setCompanyAddressError(Integer companyAddressError) {
        this.companyAddressError = companyAddressError;
    }

    public Integer getCityError() {
        return cityError;
    }

    public void setCityError(Integer cityError) {
        this.cityError = cityError;
    }

    public Integer getMolError() {
        return molError;
    }

    public void setMolError(Integer molError) {
        this.molError = molError;
    }

    public boolean isDataValid() {
        return isDataValid;
    }

    /**
     * Leaves the five error fields untouched.
     */
    public void setDataValid(boolean dataValid) {
        isDataValid = dataValid;
    }
}
