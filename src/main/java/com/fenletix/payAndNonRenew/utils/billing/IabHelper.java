/*
 * Wraps one BillingClient for a single subscription SKU. startIabConnection builds the client on
 * first use with the purchases listener and connects it; the other calls then query details or
 * history, launch the purchase flow, or acknowledge a purchase through that client. SKU details
 * arrive asynchronously and are posted to a MutableLiveData that callers observe through
 * getSkuDetailsMutableLiveData. querySkuDetailsAsync, queryPurchaseHistoryAsync and
 * launchPurchaseFlow use the client without a null check, so startIabConnection must have run
 * first, whereas acknowledgeIabSubscription simply returns when it has not.
 */
package com.fenletix.payAndNonRenew.utils.billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * Google Play billing for the guide's subscription SKU, around the BillingClient.
 */
public class IabHelper {
    private final String mSku;
    private final MutableLiveData<SkuDetails> mSkuDetails = new MutableLiveData<>();
    private BillingClient mBillingClient;

    public IabHelper(String sku) {
        mSku = sku;
    }

    public MutableLiveData<SkuDetails> getSkuDetailsMutableLiveData() {
        return mSkuDetails;
    }

    /**
     * Connects to Google Play; the result goes to the state listener, purchases to the other.
     */
    public void startIabConnection(Context context, BillingClientStateListener stateListener, PurchasesUpdatedListener purchasesUpdatedListener) {
        // The client and its purchases listener are fixed by the first call. Later calls reconnect
        // the same client with the new state listener and ignore the purchases listener passed in.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        mBillingClient.startConnection(stateListener);
    }

    public boolean isReady() {
        // False before the first startIabConnection as well as while the client is disconnected.
        return mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Posts the SKU's details once Google Play returns them.
     */
    public void querySkuDetailsAsync() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(mSku)).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // An error code, a null list or an empty list posts nothing, so observers keep
            // whatever value they last had.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                // postValue can be called from any thread; only the first entry is taken, since
                // the request names just the one SKU.
                mSkuDetails.postValue(skuDetailsList.get(0));
            }
        });
    }

    public void queryPurchaseHistoryAsync(PurchaseHistoryResponseListener listener) {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, listener);
    }

    public void launchPurchaseFlow(Activity activity, BillingFlowParams flowParams) {
        mBillingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * Acknowledges the purchase with the token; without a connection or a token there is nothing
     * to acknowledge.
     */
    public void acknowledgeIabSubscription(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        // A null or empty token returns without ever calling the listener, so a caller waiting on
        // it gets no answer.
        if (mBillingClient == null || purchaseToken == null || purchaseToken.isEmpty()) {
            return;
        }
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), listener);
    }
}
