/*
 * Stores the announcement list under one key of SharedPreferencesFileStore and mirrors each change
 * into a LiveData. The single lazily built instance posts the stored list when it is created.
 * callAnnouncementsSync fetches the API list on the calling thread and carries each stored
 * announcement's new and read marks over by id. It then saves the result through
 * insertAnnouncements, which posts it too. getAnnouncements, insertAnnouncements and
 * callAnnouncementsSync are synchronized, so a sync can't interleave with an insert.
 */
package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The API's announcements, stored with their new and read marks.
 */
public class AnnouncementsRepository extends NagaBaseRepository {
    private static final String KEY = "announcements";

    private static AnnouncementsRepository mInstance;

    private final NagaDataApi mApi;
    private final MutableLiveData<List<Announcement>> mAnnouncements = new MutableLiveData<>();

    private AnnouncementsRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
        // postValue rather than setValue, because getInstance may first be called off the main
        // thread.
        mAnnouncements.postValue(getAnnouncements());
    }

    public static AnnouncementsRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new AnnouncementsRepository(application);
        }
        return mInstance;
    }

    public LiveData<List<Announcement>> getAllAnnouncementsLiveData() {
        return mAnnouncements;
    }

    /**
     * @return the stored announcements
     */
    public synchronized List<Announcement> getAnnouncements() {
        // The TypeToken keeps the List<Announcement> element type, so Gson builds Announcement
        // objects rather than maps.
        List<Announcement> stored = sharedPreferencesFileStore.read(KEY, new TypeToken<List<Announcement>>() { }.getType());
        return stored != null ? stored : new ArrayList<>();
    }

    public synchronized void insertAnnouncements(List<Announcement> announcements) {
        sharedPreferencesFileStore.write(KEY, announcements);
        mAnnouncements.postValue(announcements);
    }

    /**
     * Replaces the stored announcements with the API's. Those stored before keep their marks; the
     * others are new when markNew is set.
     *
     * @param markNew whether announcements not seen before count as new
     */
    public synchronized void callAnnouncementsSync(boolean markNew) throws IOException, NagaBaseException {
        List<Announcement> stored = getAnnouncements();
        // execute blocks until the reply arrives, so this method must not run on the main thread.
        List<Announcement> synced = bodyOf(mApi.getAnnouncements().execute());
        // A null body leaves the stored list and its marks untouched.
        if (synced == null) {
            return;
        }
        for (Announcement announcement : synced) {
            // Worked case: stored holds id 7 marked read, and the API returns ids 7 and 9 with
            // markNew true. Id 7 keeps its own new and read marks, while id 9 becomes new and
            // unread.
            int index = stored.indexOf(announcement);
            announcement.isNew = index < 0 ? markNew : stored.get(index).isNew;
            announcement.isRead = index >= 0 && stored.get(index).isRead;
        }
        insertAnnouncements(synced);
    }

    public void deleteLocalAnnouncements() {
        sharedPreferencesFileStore.remove(KEY);
        mAnnouncements.postValue(new ArrayList<>());
    }
}
