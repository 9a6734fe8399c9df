/*
 * Gson model of the user reply, whose nested data holds only the email.
 */
package com.fenletix.payAndNonRenew.data.model.response;

/**
 * The signed-in user.
 */
public class NagaUserResponse {
    public NagaUserData nagaUserData;

    public static class NagaUserData {
        public String email;
    }
}
