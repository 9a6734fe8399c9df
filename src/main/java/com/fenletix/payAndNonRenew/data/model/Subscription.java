package com.fenletix.payAndNonRenew.data.model;

import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;

/**
 * The stored subscription state. Times are epoch milliseconds, 0 when unset. String fields start
 * empty, never null, because callers call equals on them.
 */
public class Subscription {
    public SubscriptionTypeEnum subscriptionType;
    public SubscriptionTypeEnum lastValidSubscriptionType;
    public boolean isLoggedIn = false;
    public boolean isPendingVerification = false;

    public String username = "";
    public String password = "";
    public String licenseInstallCode = "";
    public long expirationDateSg = 0;
    public long ssoRecertifyEndsAt = 0;

    public String iabToken = "";
    public String orderId = "";
    public long purchaseTime = 0;
    public long expirationDateIab = 0;
    public boolean iabIsAcknowledged = false;

    /** The single expiration date of versions before 4.2.8; moved to the field of its type. */
    public long expirationDate = 0;

    public int launchCount = 0;
    public boolean gaveRating = false;
    public Long sgBookmarkPrompt = 0L;
    public String currentAppVersion = "";

    public Subscription(SubscriptionTypeEnum subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    /** For Gson, so that fields missing from stored JSON keep their defaults. */
    private Subscription() {
        this(SubscriptionTypeEnum.SUBSCRIPTION_IAB);
    }

    /**
     * @return true while the expiration date of the subscription's type lies in the future
     */
    public boolean isSubscribed() {
        long expiration = subscriptionType == SubscriptionTypeEnum.SUBSCRIPTION_IAB ? expirationDateIab : expirationDateSg;
        return expiration > System.currentTimeMillis();
    }

    /**
     * @return true for an SSO subscription whose certification by the institution has run out
     */
    public boolean isSsoRecertificationRequired() {
        return subscriptionType == SubscriptionTypeEnum.SUBSCRIPTION_SSO_ACCOUNT
                && ssoRecertifyEndsAt <= System.currentTimeMillis();
    }
}
