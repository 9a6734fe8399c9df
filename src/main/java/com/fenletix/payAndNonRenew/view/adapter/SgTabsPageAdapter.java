package com.fenletix.payAndNonRenew.view.adapter;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.github.barteksc.pdfviewer.PDFView;
import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.data.SharedPreferencesFileStore;
import com.fenletix.payAndNonRenew.data.model.content.AspAlert;
import com.fenletix.payAndNonRenew.data.model.content.ContentScreen;
import com.fenletix.payAndNonRenew.view.GuideWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * This is the adapter used to navigate between the content screen tab
 * and the ASP alert tabs.
 */
public class SgTabsPageAdapter extends PagerAdapter {
    public static final String TAG = "SgTabsPageAdapter";
    private final static String ASP_ALERTS_TEMPLATE = "asp-alerts-template.html";

    private static final int VIEW_TYPE_CONTENT_SCREEN = 0;
    private static final int VIEW_TYPE_ASP_ALERT_SCREEN = 1;
    private List<ContentScreen> contentScreens = new ArrayList<>();
    private List<AspAlert> aspAlertScreens = new ArrayList<>();
    private GuideWebView.GuideWebViewLinkListener mGuideWebViewLinkListener;
    private String mJumpTo;
    private String mMainContentTitle = "";

    public SgTabsPageAdapter(GuideWebView.GuideWebViewLinkListener guideWebViewLinkListener) {
        mGuideWebViewLinkListener = guideWebViewLinkListener;
    }

    /**
     * Pages are all content screens first, then the alerts. Example: with 1 screen and 2 alerts,
     * position 0 is the screen, positions 1 and 2 are alerts 0 and 1, and position 3 gives -1.
     */
    public int getItemViewType(int position) {
        if (position < contentScreens.size()) {
            return VIEW_TYPE_CONTENT_SCREEN;
        }

        if (position - contentScreens.size() < aspAlertScreens.size()) {
            return VIEW_TYPE_ASP_ALERT_SCREEN;
        }

        return -1;
    }

    /**
     * Get the total number of tabs
     */
    @Override
    public int getCount() {
        return contentScreens.size() + aspAlertScreens.size();
    }

    /**
     * A position of type -1 still yields a page, with an empty hidden web view.
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // inflate the pager item, which holds the progress bar, the webview and the pdf view

        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.sg_one_view_pager_item, container, false);

        GuideWebView webView = itemView.findViewById(R.id.myWebView);
        PDFView pdfView = itemView.findViewById(R.id.pdfView);

        webView.setGuideWebViewLinkListener(mGuideWebViewLinkListener);

        // hide the layout so that we dont show the webview until the webpage has finished loading
        webView.setVisibility(View.INVISIBLE);

        if (getItemViewType(position) == VIEW_TYPE_CONTENT_SCREEN) {
            ContentScreen currentContentScreen = contentScreens.get(position);

            String localContentURI = currentContentScreen.localFileUri;

            webView.setBookmark(currentContentScreen.bookmark);

            webView.setLoadingContentSpinner(itemView.findViewById(R.id.loadingContentSpinner));

            webView.setIsContentScreen(true);
            webView.setDefaultContentTextSize(currentContentScreen.defaultContentTextSize);

            // PDFs are detected by a case-sensitive ".pdf" suffix. The PDF view replaces the web
            // view and spinner, and each render refits the page to the view width.
            if (localContentURI.endsWith(".pdf")) {
                pdfView.fromUri(Uri.parse(localContentURI))
                        .defaultPage(0)
                        .spacing(10)
                        .onRender((nbPages, pageWidth, pageHeight) -> pdfView.fitToWidth())
                        .load();
                pdfView.setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.loadingContentSpinner).setVisibility(View.GONE);
                webView.setVisibility(View.GONE);

            } else {
                webView.loadUrl(localContentURI, mJumpTo, currentContentScreen.searchTerm);

            }

        }

        if (getItemViewType(position) == VIEW_TYPE_ASP_ALERT_SCREEN) {
            AspAlert aspAlertScreen = aspAlertScreens.get(position - contentScreens.size());
            // Alert pages take their text size from the first content screen, so at least one
            // content screen must be set.
            ContentScreen currentContentScreen = contentScreens.get(0);
            String aspHtmlToDisplay = aspAlertScreen.htmlText;

            webView.setLoadingContentSpinner(itemView.findViewById(R.id.loadingContentSpinner));

            webView.setIsContentScreen(false);
            webView.setDefaultContentTextSize(currentContentScreen.defaultContentTextSize);

            // If the template is missing or lacks an expected element, the raw alert html is shown
            // instead. aspHtmlToDisplay is assigned only after every append succeeds.
            try {
                // open the file that contains the template displayed around the alert
                File aspTemplate = new File(SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH, ASP_ALERTS_TEMPLATE);

                // parse the template
                Document doc = Jsoup.parse(aspTemplate, "UTF-8", aspAlertScreen.topicId.concat(".json"));
                if (doc != null) {
                    // set the top content area to the alerts title
                    final Element primaryTitle = doc.getElementById("asp-alert-primary-title");
                    final Element secondaryTitle = doc.getElementById("asp-alert-secondary-title");

                    // get the title of the content screen that calls the guide tabs
                    primaryTitle.append(mMainContentTitle);
                    // set the title of the alert we're displaying
                    secondaryTitle.append(aspAlertScreen.title);

                    // fill the alert text element with the alert's html
                    doc.getElementsByClass("asp-alert-text").first().append(aspAlertScreen.htmlText);

                    // set the html string to the document with the assets
                    aspHtmlToDisplay = doc.html();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error, the " + ASP_ALERTS_TEMPLATE + " file was not found.");
            } catch (NullPointerException e) {
                Log.e(TAG, "Error, the following element was null: " + e.getMessage());
            }

            // The content directory is the base URL so the template's relative asset paths
            // resolve.
            webView.loadDataWithBaseURL("file://" + SharedPreferencesFileStore.CONTENT_DIRECTORY_FILEPATH + "/",
                    aspHtmlToDisplay, "text/html", "utf-8", null);
        }

        // The same view is added and returned; isViewFromObject matches pages by identity.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Content pages get the fixed title. Later positions are read as alerts, indexed after
        // the content screens.
        if (position < contentScreens.size()) {
            return "Sanford Guide";
        }

        return aspAlertScreens.get(position - contentScreens.size()).label;
    }

    /**
     * The list is kept by reference. The caller must call notifyDataSetChanged for the pager to
     * pick up changes.
     */
    public void setContentScreens(List<ContentScreen> contentScreens) {
        this.contentScreens = contentScreens;
    }

    public void setAspAlertScreens(List<AspAlert> aspAlertScreens) {
        this.aspAlertScreens = aspAlertScreens;
    }

    /**
     * The jump target handed to content pages instantiated after this call.
     */
    public void setJumpTo(String jumpTo) {
        this.mJumpTo = jumpTo;
    }

    /**
     * The title applies only to alert pages instantiated after this call.
     */
    public void setContentScreenPrimaryTitle(String title) {
        this.mMainContentTitle = title;
    }
}
