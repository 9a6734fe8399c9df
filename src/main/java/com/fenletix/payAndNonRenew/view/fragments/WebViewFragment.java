/*
 * Shows one content page from a screen passed as JSON by GuideMenuFragment.open, in a pager whose
 * further tabs are the page's ASP alerts. Before handing the screen to SgTabsPageAdapter, it fills
 * in the local file URI in the content directory, the text size preference and the matching
 * bookmark. GuideWebView reports link clicks through onWebViewLinkClicked. That method looks up
 * file links in the current content configuration and opens a matching screen through
 * GuideMenuFragment.open, with the URI fragment as jump target. Any other link goes to another
 * app.
 */
package com.fenletix.payAndNonRenew.view.fragments;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.model.content.ContentConfig;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.data.repository.BookmarkRepository;
import com.fenletix.payAndNonRenew.data.repository.ContentRepository;
import com.fenletix.payAndNonRenew.data.repository.InstitutionalContentRepository;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.view.GuideWebView;
import com.fenletix.payAndNonRenew.view.adapter.SgTabsPageAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.util.Collections;

/**
 * A content page: the page in a web view (or the PDF view), and the page's ASP alerts as further
 * tabs.
 */
public class WebViewFragment extends SgBaseFragment implements GuideWebView.GuideWebViewLinkListener {
    /**
     * Argument key for the place in the page to jump to; its value may be null.
     */
    public static final String JUMP_TO = "jumpTo";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Application application = requireActivity().getApplication();
        ContentScreen screen = new Gson().fromJson(requireArguments().getString(GuideMenuFragment.SCREEN), ContentScreen.class);
        // A fileName of page.html becomes a file: URI for page.html inside the content directory;
        // the fields set here exist only on this deserialised copy.
        screen.localFileUri = Uri.fromFile(new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, screen.fileName)).toString();
        screen.defaultContentTextSize = UserPreferenceSettingsRepository.getInstance(application)
                .getUserPreferenceByKey("content_text_size").contentSizeValue;
        // The loop does not stop at a match, so if several bookmarks name this file the last one
        // wins; with none, bookmark keeps its deserialised value.
        for (Bookmark bookmark : BookmarkRepository.getInstance(application).getBookmarks()) {
            if (bookmark.bookmarkFilename.equals(screen.fileName)) {
                screen.bookmark = bookmark;
            }
        }

        SgTabsPageAdapter adapter = new SgTabsPageAdapter(this);
        adapter.setJumpTo(requireArguments().getString(JUMP_TO));
        // A single content screen, so the page is the first tab and the alerts follow it.
        adapter.setContentScreens(Collections.singletonList(screen));
        // The alerts are looked up by the screen's itemId, not its fileName.
        adapter.setAspAlertScreens(InstitutionalContentRepository.getInstance(application).getAspAlerts(screen.itemId));
        adapter.setContentScreenPrimaryTitle(screen.titleText);
        ((ViewPager) view.findViewById(R.id.content_pager)).setAdapter(adapter);
    }

    /**
     * A link to another page of the guide opens it here; any other link opens outside the app.
     */
    @Override
    public void onWebViewLinkClicked(Uri uri) {
        ContentConfig config = ContentRepository.getInstance(requireActivity().getApplication()).getContentConfigLiveData().getValue();
        // Only file: links are matched, and only once a configuration is loaded; all others fall
        // through to the external intent.
        if ("file".equals(uri.getScheme()) && config != null) {
            for (ContentScreen screen : config.screens) {
                if (!screen.fileName.isEmpty() && screen.fileName.equals(uri.getLastPathSegment())) {
                    // Returning at the first match keeps a guide link from also being offered to
                    // other apps.
                    GuideMenuFragment.open(this, screen, uri.getFragment());
                    return;
                }
            }
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ex) {
            // With no app for the URI, the click only logs and the page stays as it is.
            Log.w("WebViewFragment", "No app opens " + uri);
        }
    }
}
