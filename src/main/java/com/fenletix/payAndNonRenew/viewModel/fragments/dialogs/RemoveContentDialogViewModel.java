/*
 * On a fresh background thread, clears local content, institutional data, the active subscription,
 * local bookmarks and local announcements, in that order. Once all five deletions return, it posts
 * the listener's completion callback through mHandler. Each call starts its own thread.
 */
package com.fenletix.payAndNonRenew.viewModel.fragments.dialogs;

import android.app.Application;

import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

public class RemoveContentDialogViewModel extends SgBaseViewModel {

    public interface RemoveContentListener {
        void onRemoveContentComplete();
    }

    public RemoveContentDialogViewModel(Application application) {
        super(application);
    }

    public void removeContent(RemoveContentListener listener) {
        new Thread(() -> {
            contentRepository.removeContent();
            institutionalContentRepository.deleteInstitutionalData();
            subscriptionRepository.removeActiveSubscription();
            bookmarkRepository.deleteAllBookmarksLocal();
            announcementsRepository.deleteLocalAnnouncements();
            mHandler.post(listener::onRemoveContentComplete);
        }).start();
    }
}
