package com.fenletix.payAndNonRenew.data.model.response;

/**
 * A license install as the API returns it.
 */
public class SubscriptionResponse {
    public Data data;

    public static class Data {
        public String installCode;
        public long expirationAt;
        public long ssoRecertifyEndsAt;
    }
}
