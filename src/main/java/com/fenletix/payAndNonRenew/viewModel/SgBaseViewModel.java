/*
 * Base view model that fetches each repository singleton for the Application when it is built and
 * exposes them to subclasses. It also holds a main-thread Handler, a billing helper built from the
 * subscription repository, and two SingleLiveEvent fields that screens observe for navigation and
 * dialog requests.
 */
package com.fenletix.payAndNonRenew.viewModel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.NavigationEvent;
import com.fenletix.payAndNonRenew.data.repository.AnnouncementsRepository;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.InstitutionalContentRepository;
import com.fenletix.payAndNonRenew.data.repository.SubscriptionRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.repository.UtilsRepository;
import com.fenletix.payAndNonRenew.receiver.SingleLiveEvent;
import com.fenletix.payAndNonRenew.utils.billing.IabHelper;

/**
 * Base of the app's view models: the repositories, billing, and the navigation and dialog events
 * that their screens follow.
 */
public class SgBaseViewModel extends AndroidViewModel {
    /**
     * Each repository comes from its getInstance for the same Application, so every view model
     * built on this base shares the same repository objects.
     */
    protected ContentRepository contentRepository;
    protected SubscriptionRepository subscriptionRepository;
    protected InstitutionalContentRepository institutionalContentRepository;
    protected UserPreferenceSettingsRepository userPreferenceSettingsRepository;
    protected BookmarkRepository bookmarkRepository;
    protected AnnouncementsRepository announcementsRepository;
    protected UtilsRepository utilsRepository;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread, whatever
     * thread posts it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected IabHelper mIabHelper;

    /**
     * These fields are final and public, so screens can observe one object for the view model's
     * whole life; only the values they carry change.
     */
    public final SingleLiveEvent<NavigationEvent> navigationEvent = new SingleLiveEvent<>();
    public final SingleLiveEvent<DialogEvent> displayDialogEvent = new SingleLiveEvent<>();

    public SgBaseViewModel(@NonNull Application application) {
        super(application);
        contentRepository = ContentRepository.getInstance(application);
        subscriptionRepository = SubscriptionRepository.getInstance(application);
        institutionalContentRepository = InstitutionalContentRepository.getInstance(application);
        userPreferenceSettingsRepository = UserPreferenceSettingsRepository.getInstance(application);
        bookmarkRepository = BookmarkRepository.getInstance(application);
        announcementsRepository = AnnouncementsRepository.getInstance(application);
        utilsRepository = UtilsRepository.getInstance(application);
        // This must run after subscriptionRepository is assigned, because the billing helper is
        // built from that repository's mGooglePlaySku.
        mIabHelper = new IabHelper(subscriptionRepository.mGooglePlaySku);
    }
}
