package com.fenletix.payAndNonRenew.data.model;

/**
 * The Naga API's OAuth token; bearerTokenExpiry is in epoch milliseconds.
 */
public class OAuthToken {
    public String bearerToken = "";
    public long bearerTokenExpiry = 0;
    public String refreshToken = "";
}
