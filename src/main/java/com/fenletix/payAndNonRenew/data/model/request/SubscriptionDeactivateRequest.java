package com.fenletix.payAndNonRenew.data.model.request;

/**
 * Body of the license install deactivate call.
 */
public class SubscriptionDeactivateRequest {
    public String platform = "android";
}
