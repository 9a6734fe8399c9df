package com.fenletix.payAndNonRenew.data.values;

/**
 * Where a subscription comes from: a Google Play purchase, an SG account or a single sign-on.
 */
public enum SubscriptionTypeEnum {
    SUBSCRIPTION_IAB,
    SUBSCRIPTION_SG_ACCOUNT,
    SUBSCRIPTION_SSO_ACCOUNT
}
