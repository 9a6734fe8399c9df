package com.fenletix.payAndNonRenew.exceptions;

/**
 * An error reported by the Naga API: the API's exception code and its message.
 */
public class NagaBaseException extends Exception {
    private final String exceptionCode;

    public NagaBaseException(String exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }
}
