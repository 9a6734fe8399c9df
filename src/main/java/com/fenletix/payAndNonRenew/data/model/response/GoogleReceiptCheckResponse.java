package com.fenletix.payAndNonRenew.data.model.response;

/**
 * The account a Google Play receipt already belongs to.
 */
public class GoogleReceiptCheckResponse {
    public Data data;

    public static class Data {
        public String message;
        public String email;
    }
}
