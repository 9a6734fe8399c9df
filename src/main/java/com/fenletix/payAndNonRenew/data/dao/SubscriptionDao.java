/*
 * Reads and writes the single Subscription record under one fixed key of
 * SharedPreferencesFileStore. Every DAO built on that store sees the same record.
 */
package com.fenletix.payAndNonRenew.data.dao;

import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;

public class SubscriptionDao {
    private static final String KEY = "subscription";
    private final SharedPreferencesFileStore mStore;

    public SubscriptionDao(SharedPreferencesFileStore store) {
        mStore = store;
    }

    /**
     * @return the stored subscription; before the first insert a new IAB subscription
     */
    public Subscription getSubscription() {
        Subscription subscription = mStore.read(KEY, Subscription.class);
        // Never returns null. The default IAB subscription is not saved until insertSubscription
        // is called.
        return subscription != null ? subscription : new Subscription(SubscriptionTypeEnum.SUBSCRIPTION_IAB);
    }

    public void insertSubscription(Subscription subscription) {
        mStore.write(KEY, subscription);
    }
}
