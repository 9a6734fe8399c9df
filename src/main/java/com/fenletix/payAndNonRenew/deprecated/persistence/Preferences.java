/*
 * Reads and writes the settings kept in the private SharedPreferences file named "preferences".
 * String and long getters go through string and number, which return an empty string or 0 for an
 * absent key. The int and boolean getters read the file directly, defaulting to 0 or false. Every
 * setter goes through one of the two set overloads, and each commits its value synchronously in
 * its own edit. Each getInstance call builds a new wrapper, but all wrappers read the same file,
 * so a value set through one is seen through another.
 */
package com.fenletix.payAndNonRenew.deprecated.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings of the version before the MVVM rewrite. SubscriptionRepository moves their
 * subscription data into the Subscription once and clears them.
 */
public class Preferences {
    private static final String FILE = "preferences";
    private final SharedPreferences mPreferences;

    private Preferences(Context context) {
        mPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        // Returns a new object on every call rather than a shared one; only the underlying
        // preferences file is common to them.
        return new Preferences(context.getApplicationContext());
    }

    private String string(String key) {
        // An absent key reads as the empty string, never null, so callers cannot tell a missing
        // value from a stored empty one.
        return mPreferences.getString(key, "");
    }

    private long number(String key) {
        // An absent key reads as 0, so a missing date and a zero date look the same to callers.
        return mPreferences.getLong(key, 0L);
    }

    private void set(String key, String value) {
        // commit writes to disk before returning, so the value is stored once the setter returns.
        // Each call opens its own edit, so setting several keys writes the file several times.
        mPreferences.edit().putString(key, value).commit();
    }

    private void set(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /** 0 for a Google Play subscription, 1 for an SG account. */
    public int getSubscriptionType() {
        return mPreferences.getInt("subscriptionType", 0);
    }

    public boolean getUserLoggedIn() {
        // Like the other flags here, an absent key reads as false.
        return mPreferences.getBoolean("userLoggedIn", false);
    }

    public boolean getIabIsAcknowledged() {
        return mPreferences.getBoolean("iabIsAcknowledged", false);
    }

    public int getLaunchCount() {
        return mPreferences.getInt("launchCount", 0);
    }

    public boolean getDontShowAgain() {
        return mPreferences.getBoolean("dontShowAgain", false);
    }

    public String getLastVersionName() {
        return string("lastVersionName");
    }

    public long getLastSgAccountCreatePromptDt() {
        return number("lastSgAccountCreatePromptDt");
    }

    public String getIabToken() {
        return string("iabToken");
    }

    public void setIabToken(String iabToken) {
        set("iabToken", iabToken);
    }

    public String getLicenseInstallCode() {
        return string("licenseInstallCode");
    }

    public void setLicenseInstallCode(String licenseInstallCode) {
        set("licenseInstallCode", licenseInstallCode);
    }

    public long getExpDt() {
        return number("expDt");
    }

    public void setExpDt(long expDt) {
        set("expDt", expDt);
    }

    public long getDebugIabLocalSubscriptionPurchaseDate() {
        return number("debugIabLocalSubscriptionPurchaseDate");
    }

    public void setDebugIabLocalSubscriptionPurchaseDate(long purchaseDate) {
        set("debugIabLocalSubscriptionPurchaseDate", purchaseDate);
    }

    public String getDebugIabOrderId() {
        return string("debugIabOrderId");
    }

    public void setDebugIabOrderId(String orderId) {
        set("debugIabOrderId", orderId);
    }

    public String getUsername() {
        return string("username");
    }

    public void setUsername(String username) {
        set("username", username);
    }

    public String getPassword() {
        return string("password");
    }

    public void setPassword(String password) {
        set("password", password);
    }
}
