package com.fenletix.payAndNonRenew.data.model;

import com.fenletix.payAndNonRenew.data.model.content.AdditionalResources;
import com.fenletix.payAndNonRenew.data.model.content.ContentConfig;

import java.util.List;

/**
 * What the guide home shows, gathered from the repositories.
 */
public class User {
    public ContentConfig contentConfig;
    public AdditionalResources additionalResources;
    public Subscription subscription;
    public List<UserPreference> userPreferences;
}
