package com.mirobex.google;

/**
 * Outcome of a billing call: a response code and a message for people.
 * Response 0 is success. Positive codes come from the Play Store's billing
 * service; negative codes are the helper's own (see the constants in IabHelper).
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
