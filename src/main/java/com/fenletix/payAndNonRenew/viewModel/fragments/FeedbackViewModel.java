/*
 * Gathers device, app and local subscription details on a background thread, bundles them with the
 * user's contact email and feedback text, and sends them through utilsRepository. Progress and
 * outcome reach the UI only through LiveData: displayDialogEvent first carries a processing
 * dialog, then either a confirmation dialog or, after a failure, an empty DialogEvent.
 * feedbackSentEvent reports success and feedbackExceptionEvent carries the error.
 * sendingFeedbackThread keeps a second send from starting while one is still running.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.Subscription;
import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.utils.NetworkConnectionHelper;
import com.fenletix.payAndNonRenew.utils.SystemUtils;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.ProcessingDialogFragment;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackViewModel extends SgBaseViewModel {
    /**
     * Worker of the most recent send; sendFeedbackResponse checks it before starting another.
     */
    private Thread sendingFeedbackThread;

    /**
     * Receives a NagaBaseException unchanged, or the result of
     * NetworkConnectionHelper.verifyGoogleDHCPCheck for an IOException.
     */
    public SingleLiveEvent<Exception> feedbackExceptionEvent = new SingleLiveEvent<>();
    /**
     * Posted true only after the endpoint call returns without throwing; this class never posts
     * false.
     */
    public SingleLiveEvent<Boolean> feedbackSentEvent = new SingleLiveEvent<>();

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }

    public SingleLiveEvent<Exception> getFeedbackExceptionEvent() {
        return feedbackExceptionEvent;
    }

    public SingleLiveEvent<Boolean> getFeedbackSentEvent() {
        return feedbackSentEvent;
    }

    public void sendFeedbackResponse(String contactName, String contactEmail, String feedback) {

        // A call made while the previous worker is alive is dropped, arguments and all; once that
        // worker ends, the next call starts a new send.
        if (sendingFeedbackThread != null && sendingFeedbackThread.isAlive()) {
            return;
        }

        sendingFeedbackThread = new Thread(() -> {
            String contentDate = "None";
            long versionNumber = contentRepository.getCurrentContentVersion();
            // A content version of 0 keeps contentDate at "None"; otherwise the date is the
            // LiveData's current value, which is null if nothing has been set on it yet.
            if (versionNumber != 0) {
                contentDate = contentRepository.getCurrentContentVersionLiveData().getValue();
            }
            Subscription subscription = subscriptionRepository.getSubscription();

            // Outcomes: logged in and subscribed gives "Active <type> Subscription"; logged out
            // and subscribed, with both last valid and current type IAB, gives the unactivated IAB
            // text; logged out and subscribed, with a last valid type other than IAB, gives the
            // SG/SSO text; anything else keeps "None found". Example: logged out, subscribed, last
            // valid IAB but current type not IAB matches no branch and reports "None found".
            String subscriptionStatus = "None found";
            if (subscription.isLoggedIn && subscription.isSubscribed()) {
                subscriptionStatus = "Active " + subscription.subscriptionType.name() + " Subscription";
            } else if (!subscription.isLoggedIn && subscription.isSubscribed() && subscription.lastValidSubscriptionType == SubscriptionTypeEnum.SUBSCRIPTION_IAB && subscription.subscriptionType == SubscriptionTypeEnum.SUBSCRIPTION_IAB) {
                subscriptionStatus = "Valid IAB Subscription/Not Activated";
            } else if (!subscription.isLoggedIn && subscription.isSubscribed() && subscription.lastValidSubscriptionType != SubscriptionTypeEnum.SUBSCRIPTION_IAB) {
                subscriptionStatus = "SG/SSO account was detected, but the user is no longer logged in.";
            }

            // LinkedHashMap keeps insertion order, so "Device Info" comes before "Local
            // Subscription Info" in the payload.
            Map<String, Object> deviceInfo = new LinkedHashMap<>();

            List<String> systemInfo = new ArrayList<>();
            systemInfo.add("**Contact Full Name:** " + contactName);
            systemInfo.add(Build.MODEL + ", " + Build.VERSION.RELEASE);
            // The version after the package name is a fixed literal and is not read from the
            // installed package.
            systemInfo.add(getApplication().getPackageName() + ", 4.2.19");
            systemInfo.add("**Disk Space:** " + SystemUtils.getAvailableInternalMemorySize() + ", " + SystemUtils.getTotalInternalMemorySize());
            deviceInfo.put("Device Info", systemInfo);

            List<String> localSubInfo = new ArrayList<>();
            localSubInfo.add("**Content Date:** " + contentDate);
            localSubInfo.add("**Logged in?** " + (subscription.isLoggedIn ? "Yes" : "No"));
            localSubInfo.add("**Subscription Status:** " + subscriptionStatus);
            // Only lastValidSubscriptionType is null-checked. The string fields below fall back to
            // "N/A" when they equal "", and the time fields fall back when they are 0L.
            localSubInfo.add("**Last Valid Subscription Type:** " + (subscription.lastValidSubscriptionType != null ? subscription.lastValidSubscriptionType.name() : "None"));
            localSubInfo.add("**SG Username:** " + (!subscription.username.equals("") ? subscription.username : "N/A"));
            localSubInfo.add("**SG License Code:** " + (!subscription.licenseInstallCode.equals("") ? subscription.licenseInstallCode : "N/A"));
            // The stored longs go to DateFormat.format as epoch milliseconds and are rendered in
            // the device's default locale and time zone.
            localSubInfo.add("**SG Account Expiration:** " + (subscription.expirationDateSg != 0L ? DateFormat.getDateTimeInstance().format(subscription.expirationDateSg) : "N/A"));
            localSubInfo.add("**IAB Account Expiration:** " + (subscription.expirationDateIab != 0L ? DateFormat.getDateTimeInstance().format(subscription.expirationDateIab) : "N/A"));
            localSubInfo.add("**IAB Order ID:** " + (!subscription.orderId.equals("") ? subscription.orderId : "N/A"));
            localSubInfo.add("**IAB Product ID:** " + (!subscription.iabToken.equals("") ? subscription.iabToken : "N/A"));
            localSubInfo.add("**IAB Original Purchase Date:** " + (subscription.purchaseTime != 0L ? DateFormat.getDateTimeInstance().format(subscription.purchaseTime) : "N/A"));

            deviceInfo.put("Local Subscription Info", localSubInfo);

            try {
                // The processing dialog is posted before the endpoint call, so it is showing while
                // that call runs on this worker thread.
                displayDialogEvent.postValue(new DialogEvent(ProcessingDialogFragment.newInstance("Sending Feedback", "Please wait...")));
                utilsRepository.callFeedbackEndpoint(contactEmail, deviceInfo, feedback);
                displayDialogEvent.postValue(new DialogEvent(GenericDialog.newInstance("Feedback Sent", "We appreciate your feedback. Our tech support team will be in touch shortly.")));
                feedbackSentEvent.postValue(true);
                // Returning here skips the empty DialogEvent below, so the confirmation dialog
                // stays; only the two catch paths reach it.
                return;
            } catch (NagaBaseException ex) {
                feedbackExceptionEvent.postValue(ex);
            } catch (IOException ex) {
                feedbackExceptionEvent.postValue(NetworkConnectionHelper.verifyGoogleDHCPCheck(ex));
            }
            // After either caught failure, this empty DialogEvent replaces the processing dialog
            // event.
            displayDialogEvent.postValue(new DialogEvent());
        });

        sendingFeedbackThread.start();
    }
}
