/*
 * Drives the no-content screen's subscription flows: SG and SSO logins, and Google Play Billing
 * purchase, verification and activation. Each flow runs on its own background thread and posts
 * navigation events. The class passes itself to mIabHelper as the listener, so billing setup,
 * purchase history, purchase updates and acknowledgements all come back through its callbacks. In
 * the IAB path, the connection's onBillingSetupFinished queries SKU details and purchase history,
 * onPurchaseHistoryResponse stores the latest record and may run launchGoogleVerifyFlow, and a new
 * purchase arriving in onPurchasesUpdated goes through launchActivateGoogleFlow, which
 * acknowledges it. Billing failures reach the UI as response codes on mIabServiceErrorEvent.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.fenletix.payAndNonRenew.NavGraphDirections;
import com.fenletix.payAndNonRenew.NoContentGraphDirections;
import com.fenletix.payAndNonRenew.data.model.NavigationEvent;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.model.content.AdditionalResources;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.utils.NavigationHelper;
import com.fenletix.payAndNonRenew.utils.billing.IabUtil;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

import java.util.List;

public class NoContentFragmentViewModel extends SgBaseViewModel implements BillingClientStateListener, PurchasesUpdatedListener, PurchaseHistoryResponseListener, AcknowledgePurchaseResponseListener {

    private static final String TAG = NoContentFragmentViewModel.class.getSimpleName();

    /**
     * Carries billing response codes from a failed setup, a service disconnect or a failed
     * purchase update; exposed only as read-only LiveData.
     */
    private SingleLiveEvent<Integer> mIabServiceErrorEvent = new SingleLiveEvent<>();

    public NoContentFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public SingleLiveEvent<NagaBaseException> getSubscriptionApiErrorEventObservable() {
        return subscriptionRepository.getSubscriptionApiErrorEvent();
    }

    public LiveData<SkuDetails> getSkuDetailsObservable() {
        return mIabHelper.getSkuDetailsMutableLiveData();
    }

    public LiveData<Integer> getIabServiceErrorObservable() {
        return mIabServiceErrorEvent;
    }

    public LiveData<AdditionalResources> getAdditionalResourcesObservable() { return institutionalContentRepository.getAdditionalResourcesLiveData(); }

    public void launchStartUpConfiguration() {
        Thread runOnceThread = new Thread(() -> {
            Subscription subscription = subscriptionRepository.getSubscription();

            // Startup IAB verification runs only when the package name equals this literal and the
            // stored type is IAB. The verifying screen is shown first, and onBillingSetupFinished
            // continues the flow.
            if (getApplication().getPackageName().equals("com.fenletix.amt")
                    && subscription.subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavigationHelper.getIabVerifyingAction()));

                mIabHelper.startIabConnection(getApplication(), this, this);
            }

            // Catch for auto launch download flow for quick login flows
            else if (subscription.isSubscribed() && !subscription.isSsoRecertificationRequired() && subscription.isLoggedIn) {
                // When neither branch matches, nothing is posted and navigation stays where it is.
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalDownloadDialogFragment()));
            }
        });

        runOnceThread.start();
    }

    public void launchIabPurchaseFlow(@NonNull Activity activity) {
        Thread purchaseFlowThread = new Thread(() -> {
            // Without SKU details this call only connects. onBillingSetupFinished then loads the
            // details, but it does not start the purchase, so a later call is needed for that.
            if (mIabHelper.getSkuDetailsMutableLiveData().getValue() == null) {
                mIabHelper.startIabConnection(getApplication(), this, this);
            } else {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(mIabHelper.getSkuDetailsMutableLiveData().getValue())
                        .build();

                // An existing subscription goes to activation instead, so the Play purchase sheet
                // is not launched.
                if (subscriptionRepository.getSubscription().isSubscribed()) {
                    launchActivateGoogleFlow();
                } else {
                    mIabHelper.launchPurchaseFlow(activity, flowParams);
                }
            }
        });

        purchaseFlowThread.start();
    }

    public void launchSgActivationFlow(String username, String password) {
        Thread validateSubscriptionThread = new Thread(() -> {
            // The processing screen is posted before the activation call, whose returned
            // subscription then chooses between the download dialog and the no-content graph.
            navigationEvent.postValue(NavigationEvent.goToDirections(NavigationHelper.getSgLoginProcessingAction()));

            Subscription subscription = subscriptionRepository.activateSgSubscription(username, password);

            if (subscription.isSubscribed() && !subscription.isSsoRecertificationRequired() && subscription.isLoggedIn) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalDownloadDialogFragment()));
            }
            else {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavGraphDirections.actionGlobalNoContentGraph()));
            }
        });

        validateSubscriptionThread.start();
    }

    public void launchSsoActivationFlow(String username, String password) {
        Thread validateSubscriptionThread = new Thread(() -> {
            // Follows the same steps as launchSgActivationFlow; only the repository activation
            // call differs.
            navigationEvent.postValue(NavigationEvent.goToDirections(NavigationHelper.getSgLoginProcessingAction()));

            Subscription subscription = subscriptionRepository.activateSsoSubscription(username, password);

            if (subscription.isSubscribed() && !subscription.isSsoRecertificationRequired() && subscription.isLoggedIn) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalDownloadDialogFragment()));
            } else {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavGraphDirections.actionGlobalNoContentGraph()));
            }
        });

        validateSubscriptionThread.start();
    }

    public void launchActivateGoogleFlow() {
        Thread validateSubscriptionThread = new Thread(() -> {
            navigationEvent.postValue(NavigationEvent.goToDirections(NavigationHelper.getIabActivatingAction()));
            Subscription subscription = subscriptionRepository.activateGoogleSubscription();

            // Acknowledgement is requested whatever the activation result, using the returned
            // subscription's iabToken; the outcome arrives in onAcknowledgePurchaseResponse.
            mIabHelper.acknowledgeIabSubscription(subscription.iabToken, this);

            // Unlike the SG and SSO flows, this check ignores SSO recertification.
            if (subscription.isSubscribed() && subscription.isLoggedIn) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalDownloadDialogFragment()));
            }
            else {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavGraphDirections.actionGlobalNoContentGraph()));
            }
        });

        validateSubscriptionThread.start();
    }

    public void launchGoogleVerifyFlow() {
        Thread validateSubscriptionThread = new Thread(() -> {
            Subscription subscription = subscriptionRepository.verifyGoogleSubscription();

            // Subscribed and logged in goes to download. Subscribed but logged out goes to the
            // continue-IAB dialog. Anything else returns to the no-content graph.
            if (subscription.isSubscribed() && subscription.isLoggedIn) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalDownloadDialogFragment()));
            } else if (subscription.isSubscribed() && !subscription.isLoggedIn) {
                navigationEvent.postValue(NavigationEvent.goToDirections(NoContentGraphDirections.actionGlobalContinueIabSubDialogFragment()));
            } else {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavGraphDirections.actionGlobalNoContentGraph()));
            }
        });

        validateSubscriptionThread.start();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        Log.d(TAG, "onBillingSetupFinished with result: " + billingResult.getResponseCode());
        // Continuing requires both an OK code and a ready helper; otherwise the user goes back to
        // the no-content graph and the code is posted as an error.
        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && mIabHelper.isReady()) {
            mIabHelper.querySkuDetailsAsync();
            // The history query reports back to onPurchaseHistoryResponse on this object.
            mIabHelper.queryPurchaseHistoryAsync(this);
        } else {
            navigationEvent.postValue(NavigationEvent.goToDirections(NavGraphDirections.actionGlobalNoContentGraph()));
            mIabServiceErrorEvent.postValue(billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only reports SERVICE_DISCONNECTED; nothing here reconnects.
        mIabServiceErrorEvent.postValue(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // The flag is set on the object returned by one getSubscription call, and a second call's
        // result is inserted, so the flag is stored only if both calls return the same instance.
        subscriptionRepository.getSubscription().iabIsAcknowledged = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        subscriptionRepository.insertSubscription(subscriptionRepository.getSubscription());
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords) {
        Thread googleVerifyFlowThread = new Thread(() -> {
            // billingResult is not inspected; IabUtil selects the latest record for mGooglePlaySku
            // from whatever list arrived.
            PurchaseHistoryRecord mostRecentPurchase = IabUtil.getMostRecentPurchaseRecord(purchaseHistoryRecords, subscriptionRepository.mGooglePlaySku);

            subscriptionRepository.setSubscriptionIabPurchase(mostRecentPurchase);

            // Verification runs only if the stored type is IAB after the purchase has been
            // written.
            if (subscriptionRepository.getSubscription().subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
                launchGoogleVerifyFlow();
            }
        });

        googleVerifyFlowThread.start();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null result, OK or USER_CANCELED skips this block. ITEM_ALREADY_OWNED is rerouted into
        // verification through a fresh history query, and any other code is posted as an error.
        if (billingResult != null
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                mIabServiceErrorEvent.postValue(billingResult.getResponseCode());
            } else {
                navigationEvent.postValue(NavigationEvent.goToDirections(NavigationHelper.getIabVerifyingAction()));
                mIabHelper.queryPurchaseHistoryAsync(this);
            }
            // Logged for every code that enters this block, ITEM_ALREADY_OWNED included.
            Log.e("DTEST", "current billing response error: " + billingResult.getResponseCode());
        }

        // Whatever the response code, any non-null purchase list goes on to activation.
        if (purchases == null) return;

        Thread activateGoogleFlowThread = new Thread(() -> {
            // The latest purchase for mGooglePlaySku is stored before activation, which then
            // acknowledges it.
            Purchase mostRecentPurchase = IabUtil.getMostRecentPurchase(purchases, subscriptionRepository.mGooglePlaySku);

            subscriptionRepository.setSubscriptionIabPurchase(mostRecentPurchase);

            launchActivateGoogleFlow();
        });

        activateGoogleFlowThread.start();
    }
}
