/*
 * Robolectric tests for HomeActivity, EditBookmarkActivity, ManageBookmarksActivity and
 * DebugActivity, run against content unpacked from asset archives. storeWith copies a named asset
 * to the cache directory and unpacks it into the provider's store, so each test that needs content
 * calls it before building its activity. Activities the screens start are not launched: the tests
 * read the start intents the shadows record. Dialogs, popups and toasts are reached through
 * Robolectric's shadows, after idling the main looper where work may be posted.
 */
package com.fenletix.payAndNonRenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.persistence.BookmarkStore;
import com.fenletix.payAndNonRenew.persistence.ContentStore;
import com.fenletix.payAndNonRenew.persistence.ContentStoreProvider;
import com.fenletix.payAndNonRenew.persistence.ContentUnpacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The older screens: HomeActivity, EditBookmarkActivity and DebugActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The provider is initialised first, because unpack and getInstance both use the store it sets
     * up. The asset is copied to a real file because unpack takes a File, not an asset stream.
     */
    private ContentStore storeWith(String asset) throws IOException {
        ContentStoreProvider.init(context);
        File archive = new File(context.getCacheDir(), asset);
        try (InputStream in = context.getAssets().open(asset); FileOutputStream out = new FileOutputStream(archive)) {
            in.transferTo(out);
        }
        ContentUnpacker.unpack(context, archive, ContentStoreProvider.getInstance());
        return ContentStoreProvider.getInstance();
    }

    /**
     * Each call takes the next recorded start intent, so successive calls walk through the starts
     * in order. It returns null when the activity started nothing more.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeWithoutContentOpensNoContentScreen() {
        // With no archive unpacked, setup alone is enough for HomeActivity to start the no-content
        // screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(NoContentActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void homeListsMenuThenMyBookmarksAndOpensEach() throws IOException {
        storeWith("reset.zip");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.myListView);
        // Four rows: the three menu items of reset.zip, then a My Bookmarks row at index 3.
        assertEquals(4, list.getAdapter().getCount());

        // The last index opens the manage screen, any other the item's bookmark.
        list.performItemClick(null, 3, 3);
        assertEquals(ManageBookmarksActivity.class.getName(), nextStarted(home));
        // Row 1 is a menu item, so it opens EditBookmarkActivity with that item's file name as an
        // extra.
        list.performItemClick(null, 1, 1);
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("pathogens.html", item.getStringExtra("com.fenletix.payAndNonRenew.fileName"));

        home.findViewById(R.id.btnAppOptions).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The popup's listener is called directly with item 12, the ActionBarMenu debugging id.
        // ActionBarMenu passes that item's caption on as the title extra.
        popup.getOnMenuItemClickListener().onMenuItemClick(menu.findItem(12));
        Intent debug = shadowOf(home).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals("Debugging", debug.getStringExtra("com.fenletix.payAndNonRenew.title"));
        assertNull("the account item is never added", menu.findItem(1));
    }

    @Test
    public void editBookmarkSavesAndDeletesAfterConfirm() throws IOException {
        storeWith("reset.zip");
        Intent intent = new Intent(context, EditBookmarkActivity.class)
                .putExtra("com.fenletix.payAndNonRenew.fileName", "dosing.html");
        EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
        // The title field is filled from the menu item that has this file name.
        assertEquals("Dosing", ((EditText) edit.findViewById(R.id.textLine1)).getText().toString());
        ((EditText) edit.findViewById(R.id.txtNotes)).setText("check renal dose");
        edit.findViewById(R.id.btnSave).performClick();
        // Saving finishes the screen, and a freshly built ManageBookmarksActivity then lists the
        // one saved bookmark.
        assertTrue(edit.isFinishing());

        ManageBookmarksActivity manage = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        assertEquals(1, ((ListView) manage.findViewById(R.id.bookmarkList)).getAdapter().getCount());

        // Reopening the editor for the same file shows the notes saved above.
        edit = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
        assertEquals("check renal dose", ((EditText) edit.findViewById(R.id.txtNotes)).getText().toString());
        edit.findViewById(R.id.btnDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel must leave the bookmark in place. Idling runs any work the dialog posted before
        // the check.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BookmarkStore.getInstance(context).hasBookmark("dosing.html"));
        edit.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the confirmed delete run before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BookmarkStore.getInstance(context).hasBookmark("dosing.html"));

        manage = Robolectric.buildActivity(ManageBookmarksActivity.class).setup().get();
        assertEquals(0, ((ListView) manage.findViewById(R.id.bookmarkList)).getAdapter().getCount());
    }

    @Test
    public void titleComesFromFileNameWhenNoMenuItemHasIt() {
        Intent intent = new Intent(context, EditBookmarkActivity.class)
                .putExtra("com.fenletix.payAndNonRenew.fileName", "a.html-notes.html");
        EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
        // With no menu item for this file, both ".html" parts are dropped from the file name,
        // giving "a-notes".
        assertEquals("a-notes", ((EditText) edit.findViewById(R.id.textLine1)).getText().toString());
    }

    @Test
    public void debugButtonsEachUnpackTheirArchiveAndToast() throws Exception {
        ContentStore store = storeWith("reset.zip");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The button handlers are called directly with a null view instead of through a click.
        debug.unpackMockDelta(null);
        // The toast is polled for rather than read at once, because it may only appear after more
        // main-looper work.
        assertEquals("Delta file was unpacked.", awaitToast());
        // The mock delta adds a fourth menu item (index 3); the real delta then retitles that same
        // item.
        assertEquals("Mock Update", store.getMenuData().items.get(3).title);
        debug.unpackRealDelta(null);
        assertEquals("Delta file was unpacked.", awaitToast());
        assertEquals("Renal Adjustment", store.getMenuData().items.get(3).title);
        debug.resetContent(null);
        assertEquals("Content was reset.", awaitToast());
        // Resetting returns to reset.zip's three items and drops the delta's fourth.
        assertEquals(3, store.getMenuData().items.size());
    }

    /**
     * Clears the latest toast first, so that an earlier one is not returned. Then it idles the
     * main looper in 10 ms steps, up to 500 times (about five seconds), until a toast appears.
     */
    private static String awaitToast() throws InterruptedException {
        ShadowToast.reset();
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void unpackReplacesSameNamedFilesAndAMissingArchiveChangesNothing() throws IOException {
        // The store keeps the object from the first call; refresh makes it reread what mock.zip
        // wrote over real.zip.
        ContentStore store = storeWith("real.zip");
        storeWith("mock.zip");
        store.refresh();
        assertEquals("Mock Update", store.getMenuData().items.get(3).title);
        // Unpacking adds files and overwrites same-named ones, but leaves files that the later
        // archive lacks.
        assertTrue("pages of the earlier archive stay", new File(store.getDirectory(), "renal-adjustment.html").isFile());
        try {
            // A missing archive throws IOException. The refreshed store still has four items, so
            // nothing was removed before the failure.
            ContentUnpacker.unpack(context, new File(context.getCacheDir(), "missing.zip"), store);
            fail();
        } catch (IOException expected) {
            store.refresh();
            assertEquals(4, store.getMenuData().items.size());
        }
    }
}
