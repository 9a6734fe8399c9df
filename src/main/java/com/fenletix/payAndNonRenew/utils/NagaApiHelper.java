package com.fenletix.payAndNonRenew.utils;

public class NagaApiHelper {
    /** The setting that holds the API's base URL. */
    public static final String BASE_URL_SETTING = "naga.baseUrl";

    /**
     * @return the Naga API's base URL: the naga.baseUrl system property, else this machine
     */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_SETTING, "http://localhost:8089/");
    }
}
