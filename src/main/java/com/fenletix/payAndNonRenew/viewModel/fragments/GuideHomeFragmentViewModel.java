/*
 * Feeds the guide home screen a combined User snapshot and the announcement list, and runs one-off
 * startup work on a background thread. getHomeScreenContentObservable merges four repository
 * LiveData sources into one mutable User. guideHomeStartUpTasks either prompts for the
 * anonymous-usage preference or syncs announcements, marks the newest as read and shows them in a
 * dialog. The static GuideHomeStartupLock flag stops that startup work from running again once it
 * has been taken.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.User;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.fenletix.payAndNonRenew.utils.locks.GuideHomeStartupLock;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.AnnouncementsDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.AnonymousDataUsageDialogFragment;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class GuideHomeFragmentViewModel extends SgBaseViewModel {

    private static final String TAG = GuideHomeFragmentViewModel.class.getSimpleName();

    public GuideHomeFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call builds a new mediator and User. Every source update writes its field into that
     * same User and re-emits it, so observers always receive the same object. Fields whose source
     * has not emitted yet keep User's defaults.
     */
    public MediatorLiveData<User> getHomeScreenContentObservable() {
        MediatorLiveData<User> homeScreenData = new MediatorLiveData<>();
        User user = new User();

        homeScreenData.addSource(contentRepository.getContentConfigLiveData(), config -> {
            user.contentConfig = config;
            homeScreenData.setValue(user);
        });

        homeScreenData.addSource(institutionalContentRepository.getAdditionalResourcesLiveData(), addlResources -> {
            user.additionalResources = addlResources;
            homeScreenData.setValue(user);
        });

        homeScreenData.addSource(subscriptionRepository.getActiveSubscriptionLiveData(), subscription -> {
            user.subscription = subscription;
            homeScreenData.setValue(user);
        });

        homeScreenData.addSource(userPreferenceSettingsRepository.getAllUserPreferencesLiveData(), userPreferences -> {
            user.userPreferences = userPreferences;
            homeScreenData.setValue(user);
        });

        return homeScreenData;
    }

    public LiveData<List<Announcement>> getAnnouncementsObservable() {
        return announcementsRepository.getAllAnnouncementsLiveData();
    }

    public void guideHomeStartUpTasks() {
        Thread runOnceThread = new Thread(() -> {
            // Unsubscribed users and an already-held lock both skip all startup work. The lock is
            // taken inside the try and this class never releases it.
            if (!subscriptionRepository.getSubscription().isSubscribed() || GuideHomeStartupLock.isLocked) {
                return;
            }

            try {
                GuideHomeStartupLock.lock();
                // An UNKNOWN value for the anonymous_usage preference means the user has not
                // answered the prompt yet.
                boolean isAnonymousUsageUnreviewed = userPreferenceSettingsRepository.getUserPreferenceByKey("anonymous_usage").value.equals(UserPreferenceValueEnum.UNKNOWN);

                if (isAnonymousUsageUnreviewed) {
                    displayDialogEvent.postValue(new DialogEvent(AnonymousDataUsageDialogFragment.newInstance()));
                    // While the prompt is pending, announcements are neither synced nor shown in
                    // this run, and the lock stays taken.
                    return;
                }

                // Syncing happens before the read below, so the isNew filter works on the synced
                // list.
                announcementsRepository.callAnnouncementsSync(true);

                List<Announcement> newAnnouncements = announcementsRepository.getAnnouncements().stream()
                        .filter(announcement -> announcement.isNew)
                        .collect(Collectors.toList());

                if (newAnnouncements.size() > 0) {
                    // New announcements are sorted newest display date first and then cut to five.
                    // For example, 8 new ones leave the 5 with the latest dates;
                    // subList(...).clear() trims the collected list in place.
                    List<Announcement> filteredList = newAnnouncements.stream()
                            .sorted(Comparator.comparing(Announcement::getDisplayDate).reversed())
                            .collect(Collectors.toList());

                    if (filteredList.size() > 5) {
                        filteredList.subList(5, filteredList.size()).clear();
                    }

                    // Announcements are marked read and stored before the dialog event is posted.
                    markDisplayedAnnouncementsAsRead(filteredList);

                    displayDialogEvent.postValue(new DialogEvent(AnnouncementsDialog.newInstance(filteredList)));
                }
            } catch (NagaBaseException | IOException e) {
                // Either failure is only logged at debug level: no dialog is posted and the lock
                // stays taken.
                Log.d(TAG, "Error during guideHomeStartUpTasks() " + e.getMessage());
            }
        });
        runOnceThread.start();
    }

    /**
     * Loads the full stored list, clears isNew and sets isRead on each displayed item, and writes
     * the whole list back. Matching uses List.contains, so it depends on how Announcement defines
     * equals.
     */
    public void markDisplayedAnnouncementsAsRead(List<Announcement> displayedAnnouncements) {
        List<Announcement> allAnnouncements = announcementsRepository.getAnnouncements();

        allAnnouncements.forEach(announcement -> {
            if (announcement.isNew && displayedAnnouncements.contains(announcement)) {
                announcement.isNew = false;
            }
            // isRead is only ever set here, never cleared; announcements that were not displayed
            // keep their current value.
            announcement.isRead = announcement.isRead || displayedAnnouncements.contains(announcement);
        });

        // Every announcement is written back, not only the ones that changed.
        announcementsRepository.insertAnnouncements(allAnnouncements);
    }
}
