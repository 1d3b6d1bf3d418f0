package com.ralnoro.iwawahome2.utils.billing;

/** The outcome of a billing step: 0 is success; -1005 is a purchase the user cancelled. */
public class PurchaseResult {
    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
