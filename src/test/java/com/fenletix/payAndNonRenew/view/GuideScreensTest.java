/*
 * Tests guide navigation under Robolectric, from the guide home through the menu to content pages.
 * setUp installs content and a subscription, stores one bookmark with notes for pneumonia.html,
 * and syncs alerts, all before the activity is built. It keeps the content config so screens can
 * be looked up by item id. Helpers lay a menu list out to get a bound row, open a screen and
 * return its ViewPager adapter, and build a single page into a throwaway container. Tests cover
 * menu icons and bookmark marks, page loading with the alert template and its raw fallback, the
 * PDF view, link routing, and the adapters' update rules.
 */
package com.fenletix.payAndNonRenew.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenletix.payAndNonRenew.NagaStandIn;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.model.content.ContentConfig;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.InstitutionalContentRepository;
import com.fenletix.payAndNonRenew.view.adapter.GuideMenuScreenAdapter;
import com.fenletix.payAndNonRenew.view.adapter.SgTabsPageAdapter;
import com.fenletix.payAndNonRenew.view.fragments.GuideMenuFragment;
import com.fenletix.payAndNonRenew.view.fragments.WebViewFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The guide menu and content pages, opened from the guide home.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ContentConfig config;

    @Before
    public void setUp() throws Exception {
        NagaStandIn.reset(NagaStandIn.REPOSITORIES);
        NagaStandIn.start();
        NagaStandIn.installContentAndSubscription(app);
        Bookmark bookmark = new Bookmark();
        bookmark.bookmarkFilename = "pneumonia.html";
        bookmark.bookmarkTitle = "Pneumonia";
        bookmark.bookmarkNotes = "check doses";
        // The bookmark list is written straight into the store under "bookmarks", so the menu's
        // bookmark and notes marks have data to show.
        SharedPreferencesFileStore.getInstance(app).write("bookmarks", Collections.singletonList(bookmark));
        // Alerts are synced before the activity exists, so the pneumonia page gets its alert tab.
        InstitutionalContentRepository.getInstance(app).syncAspAlerts();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read after setup, when the activity has loaded the config; later lookups assume it is
        // non-null.
        config = ContentRepository.getInstance(app).getContentConfigLiveData().getValue();
    }

    /**
     * A fixed 480 by 800 measure and layout binds the rows, since without it
     * findViewHolderForAdapterPosition returns null.
     */
    private View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SgTabsPageAdapter openPage(String itemId) throws InterruptedException {
        GuideMenuFragment.open(MainScreenTest.screen(activity), config.getScreen(itemId));
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.webViewFragment);
        return (SgTabsPageAdapter) ((ViewPager) activity.findViewById(R.id.content_pager)).getAdapter();
    }

    private static View page(SgTabsPageAdapter adapter, int position) {
        // Each call builds the page again in a new container, so a later call sees file changes
        // made in between, as the alert template test relies on.
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        return (View) adapter.instantiateItem(container, position);
    }

    @Test
    public void homeItemOpensTheMenuWithKindIconsAndBookmarkMarks() throws Exception {
        ListView home = activity.findViewById(R.id.guide_home_list);
        NagaStandIn.await(() -> home.getAdapter().getCount() > 0);
        // Home position 1 opens a menu of two rows.
        home.performItemClick(null, 1, 1);
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.guideMenuFragment);
        RecyclerView list = activity.findViewById(R.id.guide_menu_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 1 links to the bookmarked pneumonia page: the target's icon and the marks show.
        View pneumonia = row(list, 1);
        // The icon follows the kind of the target screen: syndromes for pneumonia and drugs for
        // row 0. The notes mark shows because the stored bookmark has notes, and row 0 is not
        // bookmarked, so its bookmark mark is gone.
        assertEquals(R.drawable.icon_syndromes, shadowOf(((ImageView) pneumonia.findViewById(android.R.id.icon1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, pneumonia.findViewById(R.id.notes_iv).getVisibility());
        assertEquals(R.drawable.icon_drugs, shadowOf(((ImageView) row(list, 0).findViewById(android.R.id.icon1)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.bookmark_iv).getVisibility());
        // Tapping the bookmark mark shows the bookmark's notes in a GenericDialog.
        pneumonia.findViewById(R.id.bookmark_iv).performClick();
        GenericDialog dialog = (GenericDialog) MainScreenTest.awaitDialog(activity, GenericDialog.class);
        assertEquals("check doses", ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        dialog.dismissDialog();

        pneumonia.performClick();
        NagaStandIn.await(() -> MainScreenTest.destination(activity) == R.id.webViewFragment);
    }

    @Test
    public void contentPageLoadsThePageAndTheAlertInItsTemplateOrRaw() throws Exception {
        SgTabsPageAdapter adapter = openPage("pneumonia");
        // Two tabs: the page itself and, because an alert exists for this screen, "ASP Alert".
        assertEquals(2, adapter.getCount());
        assertEquals("ASP Alert", adapter.getPageTitle(1));
        android.webkit.WebView webView = page(adapter, 0).findViewById(R.id.myWebView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/content/pneumonia.html"));
        assertFalse("a file page's script reads no other local file", webView.getSettings().getAllowFileAccessFromFileURLs());

        // The alert is first rendered into asp-alerts-template.html, with the screen title in the
        // heading; once that file is deleted, a rebuilt page loads the alert's raw HTML alone.
        String alert = shadowOf((android.webkit.WebView) page(adapter, 1).findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(alert, alert.contains("<h1 id=\"asp-alert-primary-title\">Pneumonia</h1>") && alert.contains("prefer doxycycline"));
        assertTrue(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, "asp-alerts-template.html").delete());
        assertEquals("<p>Macrolide resistance is high here: prefer doxycycline.</p>",
                shadowOf((android.webkit.WebView) page(adapter, 1).findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void pdfScreenGoesToThePdfView() throws Exception {
        // The renal-dosing screen is a PDF, so the PDF view is shown and the WebView is hidden.
        View page = page(openPage("renal-dosing"), 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.myWebView).getVisibility());
    }

    @Test
    public void linkTapsGoToTheListenerWhichOpensGuidePagesInsideAndOthersOutside() throws Exception {
        GuideWebView webView = page(openPage("pneumonia"), 0).findViewById(R.id.myWebView);
        WebViewFragment fragment = (WebViewFragment) MainScreenTest.screen(activity);
        // A file URI for uti.html with a "#dosage" fragment is handled inside the app. It opens a
        // new screen whose SCREEN argument holds the uti item, and the fragment is passed apart as
        // JUMP_TO.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                Uri.fromFile(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, "uti.html")) + "#dosage");
        NagaStandIn.await(() -> MainScreenTest.screen(activity) != fragment);
        assertTrue(MainScreenTest.screen(activity).requireArguments().getString(GuideMenuFragment.SCREEN).contains("\"itemId\":\"uti\""));
        assertEquals("dosage", MainScreenTest.screen(activity).requireArguments().getString(WebViewFragment.JUMP_TO));

        ((WebViewFragment) MainScreenTest.screen(activity)).onWebViewLinkClicked(Uri.parse("https://example.org/guidelines"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
    }

    @Test
    public void menuAndPageRules() throws Exception {
        // Built with null arguments and used with no views; only the observer events and item
        // count are checked.
        GuideMenuScreenAdapter menu = new GuideMenuScreenAdapter(null, null);
        List<String> events = new ArrayList<>();
        menu.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add("changed " + start);
            }
        });
        List<ContentScreen> drugs = config.getScreens(config.getScreen("drugs").childItemIds);
        // The one-screen sublist is inserted at 0. The full list then adds just the screen not yet
        // shown, as one insertion at 1, and the repeat call adds nothing, so the count stays 2.
        menu.setContentScreensList(drugs.subList(1, 2));
        menu.setContentScreensList(drugs);
        menu.setContentScreensList(drugs);
        assertEquals("screens already shown are not added again", 2, menu.getItemCount());
        assertEquals("[inserted 0, inserted 1]", events.toString());
        // Row 0 links to pneumonia.html: it is refreshed when that bookmark comes and goes.
        menu.setBookmarksList(BookmarkRepository.getInstance(app).getBookmarks());
        menu.setBookmarksList(Collections.emptyList());
        assertEquals("[inserted 0, inserted 1, changed 0, changed 0]", events.toString());

        // The link listener does nothing here, since only titles and page loading are checked.
        SgTabsPageAdapter adapter = new SgTabsPageAdapter(uri -> { });
        ContentScreen screen = config.getScreen("amoxicillin");
        // The apostrophe is escaped when the term is put into the highlight script, so "it's"
        // becomes 'it\'s' in the javascript: URL loaded after onPageFinished.
        screen.searchTerm = "it's";
        adapter.setContentScreens(Arrays.asList(screen, config.getScreen("uti")));
        // Both content pages show the same title, with no alert tab among them.
        assertEquals("both content pages get the page title", adapter.getPageTitle(0), adapter.getPageTitle(1));
        GuideWebView webView = page(adapter, 0).findViewById(R.id.myWebView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, screen.localFileUri);
        assertEquals("javascript:uiWebview_HighlightAllOccurencesOfString('it\\'s')", shadowOf(webView).getLastLoadedUrl());
        // A file URL with no extension is loaded with ".html" appended.
        webView.loadUrl("file:///content/calculators-list");
        assertEquals("file:///content/calculators-list.html", shadowOf(webView).getLastLoadedUrl());
    }
}
