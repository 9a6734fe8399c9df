package com.fenletix.payAndNonRenew.exceptions;

/**
 * The API refused to install a license, or the installed one gives no valid subscription.
 */
public class LicenseInstallException extends NagaBaseException {
    public static final String CODE = "App\\Exceptions\\LicenseInstallException";

    public LicenseInstallException() {
        this(CODE, "No valid subscription was found for this account.");
    }

    public LicenseInstallException(String exceptionCode, String message) {
        super(exceptionCode, message);
    }
}
