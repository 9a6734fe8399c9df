package com.fenletix.payAndNonRenew.data.model.response;

/**
 * A token from the API's OAuth endpoint; expiresIn is in seconds.
 */
public class OAuthTokenResponse {
    public String accessToken;
    public String refreshToken;
    public long expiresIn;
}
