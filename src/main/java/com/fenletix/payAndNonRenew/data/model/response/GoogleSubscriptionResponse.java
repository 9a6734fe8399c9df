package com.fenletix.payAndNonRenew.data.model.response;

import com.fenletix.payAndNonRenew.data.model.OAuthToken;

/**
 * A verified Google Play receipt: its expiration and, for a receipt tied to an account, a token.
 */
public class GoogleSubscriptionResponse {
    public long expirationAt;
    public OAuthToken sgToken;
}
