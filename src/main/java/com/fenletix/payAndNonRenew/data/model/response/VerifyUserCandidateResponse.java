package com.fenletix.payAndNonRenew.data.model.response;

/**
 * A verified account candidate, with the token of the new account.
 */
public class VerifyUserCandidateResponse {
    public OAuthTokenResponse sgToken;
}
