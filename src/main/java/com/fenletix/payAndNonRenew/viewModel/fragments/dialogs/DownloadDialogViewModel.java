/*
 * Runs the full content download on a background thread, followed by a chain of follow-up syncs.
 * As steps complete, it writes progress markers 0, 102, 103 and 200 to the repository's current
 * download record. The two getters expose the repository's progress LiveData and its content API
 * error event to the view. At most one download thread runs at a time, because the thread
 * reference is static and shared by every instance of this view model.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments.dialogs;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.fenletix.payAndNonRenew.data.values.SubscriptionTypeEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.view.MainActivity;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

import java.io.IOException;

public class DownloadDialogViewModel extends SgBaseViewModel {
    /**
     * Static so that the running-thread check in launchFullContentDownload spans all instances; it
     * is replaced each time a new download starts.
     */
    private static Thread mDownloadContentThread;

    public DownloadDialogViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getDownloadProgressObservable() {
        return contentRepository.getDownloadProgress();
    }

    public SingleLiveEvent<NagaBaseException> getContentApiErrorEventObservable() {
        return contentRepository.getContentApiErrorEvent();
    }

    public void launchFullContentDownload() {
        // A finished or never-started thread lets a new download begin; while one is alive,
        // further calls do nothing.
        if (mDownloadContentThread == null || !mDownloadContentThread.isAlive()) {
            mDownloadContentThread = new Thread(() -> {
                try {
                    contentRepository.getCurrentContentDownload().setCurrentProgress(0);
                    // When synchronization returns false, nothing after this runs, so progress
                    // stays at 0.
                    if (contentRepository.synchronizeContent("@0")) {
                        contentRepository.getCurrentContentDownload().setCurrentProgress(102);
                        contentRepository.unpackContentBundle();
                        contentRepository.unpackFtsDatabase(getApplication());
                        contentRepository.getCurrentContentDownload().setCurrentProgress(103);

                        if (!subscriptionRepository.getSubscription().subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_IAB)) {
                            institutionalContentRepository.callAdditionalResourcesSync(subscriptionRepository.getSubscription());
                            userPreferenceSettingsRepository.syncUserPreferenceSettingsNaga();
                            bookmarkRepository.syncBookmarksNaga();
                            if (subscriptionRepository.getSubscription().subscriptionType.equals(SubscriptionTypeEnum.SUBSCRIPTION_SSO_ACCOUNT)) {
                                subscriptionRepository.getNagaUser();
                            }
                            if (MainActivity.PACKAGE_NAME.equals("com.fenletix.collection")) {
                                institutionalContentRepository.syncAspAlerts();
                            }
                        }
                        announcementsRepository.callAnnouncementsSync(false);

                        contentRepository.getSagaOfflineData();
                        MainActivity.SANFORD_GUIDE_STARTUP_TASKS = false;
                        contentRepository.getCurrentContentDownload().setCurrentProgress(200);
                    }
                } catch (IOException | NagaBaseException ex) {
                    // Failures are only logged here and no error is posted, so progress keeps
                    // whatever marker was last written.
                    Log.d(DownloadDialogViewModel.class.getSimpleName(), ex.getMessage() != null ? ex.getMessage() : "Error during launchFullContentDownload()");
                }});

            mDownloadContentThread.start();
        }
    }
}
