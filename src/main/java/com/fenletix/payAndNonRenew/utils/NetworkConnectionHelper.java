package com.fenletix.payAndNonRenew.utils;

import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkConnectionHelper {
    public static final String NETWORK_EXCEPTION = "NetworkConnectionException";

    /**
     * Turns a failed API call's IOException into the error shown to the user: no connection when
     * the server could not be reached, a time-out, or the exception's own message.
     *
     * @param ex the exception of the failed call
     * @return the exception to report
     */
    public static NagaBaseException verifyGoogleDHCPCheck(IOException ex) {
        if (ex instanceof UnknownHostException || ex instanceof ConnectException) {
            return new NagaBaseException(NETWORK_EXCEPTION,
                    "The server could not be reached. Please check your internet connection and try again.");
        }
        if (ex instanceof SocketTimeoutException) {
            return new NagaBaseException(NETWORK_EXCEPTION, "The server took too long to respond. Please try again.");
        }
        return new NagaBaseException(NETWORK_EXCEPTION, "A network error occurred: " + ex.getMessage());
    }
}
