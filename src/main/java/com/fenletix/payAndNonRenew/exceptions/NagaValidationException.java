package com.fenletix.payAndNonRenew.exceptions;

/**
 * The API (or the app before calling it) found an input invalid.
 */
public class NagaValidationException extends NagaBaseException {
    public NagaValidationException(String exceptionCode, String message) {
        super(exceptionCode, message);
    }
}
