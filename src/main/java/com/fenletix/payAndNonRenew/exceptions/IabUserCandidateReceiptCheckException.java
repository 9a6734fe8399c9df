package com.fenletix.payAndNonRenew.exceptions;

/**
 * The Google Play receipt already belongs to an account.
 */
public class IabUserCandidateReceiptCheckException extends NagaBaseException {
    public IabUserCandidateReceiptCheckException(String exceptionCode, String message) {
        super(exceptionCode, message);
    }
}
