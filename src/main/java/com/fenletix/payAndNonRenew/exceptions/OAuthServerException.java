package com.fenletix.payAndNonRenew.exceptions;

/**
 * The OAuth server refused the credentials or token.
 */
public class OAuthServerException extends NagaBaseException {
    public OAuthServerException(String exceptionCode, String message) {
        super(exceptionCode, message);
    }
}
