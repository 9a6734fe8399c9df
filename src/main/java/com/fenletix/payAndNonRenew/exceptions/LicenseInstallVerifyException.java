package com.fenletix.payAndNonRenew.exceptions;

/**
 * The API refused to verify the license install.
 */
public class LicenseInstallVerifyException extends NagaBaseException {
    public LicenseInstallVerifyException(String exceptionCode, String message) {
        super(exceptionCode, message);
    }
}
