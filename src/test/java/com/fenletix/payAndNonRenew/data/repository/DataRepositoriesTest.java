/*
 * Robolectric tests of the data repositories against the NagaStandIn process. Each test fills its
 * data folder to set the server's replies, and reads the folder back to check what was sent.
 * Before each test the repository singletons and the view-model factory are cleared, and start
 * launches the process on first use and sets the base URL property. Results that arrive in
 * LiveData are waited for with NagaStandIn.await, which idles the main looper between checks.
 */
package com.fenletix.payAndNonRenew.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Announcement;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.model.content.ContentConfig;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaValidationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons makes getInstance build new repositories in each test, and these
        // read the base URL property that start sets.
        NagaStandIn.reset(NagaStandIn.REPOSITORIES);
        NagaStandIn.start();
    }

    @Test
    public void contentBundleIsDownloadedAndReplacesOldContent() throws Exception {
        ContentRepository content = ContentRepository.getInstance(app);
        // A file placed in the content directory before syncing must be gone after unpacking. This
        // shows that the bundle replaces the directory's contents rather than merging with them.
        File stale = new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, "stale.html");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        // "@0" asks for content newer than version 0; true means a download was started.
        assertTrue(content.synchronizeContent("@0"));
        // The download reports progress through LiveData, and the bundle is unpacked only after it
        // reaches 100.
        NagaStandIn.await(() -> Integer.valueOf(100).equals(content.getDownloadProgress().getValue()));
        assertEquals(Integer.valueOf(100), content.getDownloadProgress().getValue());
        content.unpackContentBundle();
        // getSagaOfflineData loads the unpacked config into LiveData, which the next await waits
        // for.
        content.getSagaOfflineData();
        NagaStandIn.await(() -> content.getContentConfigLiveData().getValue() != null);

        assertFalse(stale.exists());
        ContentConfig config = content.getContentConfigLiveData().getValue();
        // The bundle is version 3, so asking again with "@3" finds nothing newer.
        assertEquals(3, content.getCurrentContentVersion());
        assertEquals("2026-12-01", content.getCurrentContentVersionLiveData().getValue());
        assertTrue(config.getScreen("pneumonia").localFileUri.endsWith("/content/pneumonia.html"));
        assertFalse("nothing newer than version 3", content.synchronizeContent("@3"));

        // Removing content clears the config LiveData, resets the version to 0 and deletes
        // config.json.
        content.removeContent();
        NagaStandIn.await(() -> content.getContentConfigLiveData().getValue() == null);
        assertEquals(0, content.getCurrentContentVersion());
        assertFalse(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, "config.json").exists());
    }

    @Test
    public void announcementsNotStoredBeforeAreNewOnlyWhenAskedAndKeepTheirMarks() throws Exception {
        NagaStandIn.serve("announcements.json", "[{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"}]");
        AnnouncementsRepository announcements = AnnouncementsRepository.getInstance(app);
        // With false, the first sync stores the announcements without flagging any as new.
        announcements.callAnnouncementsSync(false);
        assertFalse(announcements.getAnnouncements().get(0).isNew);

        List<Announcement> stored = announcements.getAnnouncements();
        // One stored announcement is marked read, so the next sync can show that local marks
        // survive it.
        stored.get(0).isRead = true;
        announcements.insertAnnouncements(stored);
        NagaStandIn.serve("announcements.json", "[{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"},{\"id\":3,\"title\":\"Three\"}]");
        // With true, only the announcement not stored before (id 3) is flagged new. Ids 1 and 2
        // keep their flags, and id 1 keeps its read mark.
        announcements.callAnnouncementsSync(true);
        List<Announcement> synced = announcements.getAnnouncements();
        assertEquals(3, synced.size());
        assertTrue(synced.get(0).isRead);
        assertFalse(synced.get(1).isNew);
        assertTrue(synced.get(2).isNew);

        announcements.deleteLocalAnnouncements();
        assertTrue(announcements.getAnnouncements().isEmpty());
    }

    @Test
    public void preferencesStartWithDefaultsAndSyncWithTheAccount() throws Exception {
        NagaStandIn.serve("user-preferences.json", "[{\"preferenceKey\":\"anonymous_usage\",\"title\":\"Usage\",\"value\":\"YES\"}]");
        UserPreferenceSettingsRepository preferences = UserPreferenceSettingsRepository.getInstance(app);
        // Before any sync the defaults hold: anonymous_usage is UNKNOWN, newsletter is NO, and a
        // content_text_size entry exists.
        assertEquals(UserPreferenceValueEnum.UNKNOWN, preferences.getUserPreferenceByKey("anonymous_usage").value);
        assertEquals(UserPreferenceValueEnum.NO, preferences.getUserPreferenceByKey("newsletter").value);
        assertTrue(preferences.getUserPreferenceByKey("content_text_size") != null);

        UserPreference newsletter = preferences.getUserPreferenceByKey("newsletter");
        newsletter.value = UserPreferenceValueEnum.YES;
        // The local change is made before syncing. The sync then both pulls the served YES for
        // anonymous_usage and sends newsletter YES with its default title to the server file.
        preferences.updateUserPreferenceLocal(newsletter);
        preferences.syncUserPreferenceSettingsNaga();
        assertEquals(UserPreferenceValueEnum.YES, preferences.getUserPreferenceByKey("anonymous_usage").value);
        String sent = Files.readString(new File(NagaStandIn.sDataDir, "user-preferences.json").toPath());
        assertTrue(sent, sent.contains("\"preferenceKey\":\"newsletter\",\"title\":\"Receive the newsletter\",\"value\":\"YES\""));
    }

    @Test
    public void bookmarksSyncJoinsBothSidesAndDeleteClearsLocal() throws Exception {
        NagaStandIn.serve("bookmarks.json", "[{\"bookmarkFilename\":\"uti.html\",\"bookmarkTitle\":\"UTI\"}]");
        Bookmark local = new Bookmark();
        local.bookmarkFilename = "pneumonia.html";
        // A bookmark written straight to the file store exists only locally, and the served one
        // exists only on the server.
        SharedPreferencesFileStore.getInstance(app).write("bookmarks", Collections.singletonList(local));
        BookmarkRepository bookmarks = BookmarkRepository.getInstance(app);
        bookmarks.syncBookmarksNaga();
        // The sync joins both sides into two bookmarks and writes the local one into the server's
        // file.
        assertEquals(2, bookmarks.getBookmarks().size());
        assertTrue(Files.readString(new File(NagaStandIn.sDataDir, "bookmarks.json").toPath()).contains("pneumonia.html"));
        bookmarks.deleteAllBookmarksLocal();
        assertTrue(bookmarks.getBookmarks().isEmpty());
    }

    @Test
    public void feedbackIsStoredByTheStandInAndAnEmptyOneRefused() throws Exception {
        UtilsRepository utils = UtilsRepository.getInstance(app);
        // Each feedback call is stored as a file in the feedback folder; the test reads the last
        // file listed.
        utils.callFeedbackEndpoint("user@example.com", Map.of("Device Info", List.of("Pixel")), "Great guide");
        File[] stored = new File(NagaStandIn.sDataDir, "feedback").listFiles();
        assertTrue(Files.readString(stored[stored.length - 1].toPath()).contains("\"feedback\":\"Great guide\""));
        try {
            // Empty feedback raises NagaValidationException and adds no file, so the count stays
            // the same.
            utils.callFeedbackEndpoint("user@example.com", Map.of(), "");
            fail();
        } catch (NagaValidationException expected) {
            assertEquals(stored.length, new File(NagaStandIn.sDataDir, "feedback").listFiles().length);
        }
    }

    @Test
    public void institutionalDataIsSyncedAndDeleted() throws Exception {
        InstitutionalContentRepository institutional = InstitutionalContentRepository.getInstance(app);
        // Additional resources are synced for the current subscription, and ASP alerts separately.
        // The resources arrive through LiveData, so the test awaits them.
        institutional.callAdditionalResourcesSync(SubscriptionRepository.getInstance(app).getSubscription());
        institutional.syncAspAlerts();
        NagaStandIn.await(() -> institutional.getAdditionalResourcesLiveData().getValue() != null);
        assertEquals("General Hospital", institutional.getAdditionalResourcesLiveData().getValue().institutionName);
        assertEquals("Local resistance", institutional.getAspAlerts("pneumonia").get(0).title);
        // Deleting clears both the resources LiveData and the alerts stored for a screen.
        institutional.deleteInstitutionalData();
        NagaStandIn.await(() -> institutional.getAdditionalResourcesLiveData().getValue() == null);
        assertNull(institutional.getAdditionalResourcesLiveData().getValue());
        assertTrue(institutional.getAspAlerts("pneumonia").isEmpty());
    }
}
