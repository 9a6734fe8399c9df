/*
 * A WebView that configures itself when constructed and routes all page events through one private
 * WebViewClient, which the public setters configure. Loading with jumpTo and search terms stores
 * them on the view. When the page finishes, the client reads them back, scrolls, clears and
 * re-applies highlights, and on content screens injects a page context with the app version and
 * bookmark state; it then hides the spinner and shows the view. Text size is pushed into the page
 * once it is first visible, and every link tap goes to the registered link listener instead of
 * being followed.
 */
package com.fenletix.payAndNonRenew.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;

public class GuideWebView extends WebView {
    /**
     * Created in init and used by every setter below; each setter only forwards to it, so the
     * setters rely on a constructor having run init.
     */
    private GuideWebViewClient mGuideWebViewClient;
    /**
     * Both are read by the client in onPageFinished; the one-argument loadUrl does not clear them,
     * so a later plain load reuses the last values.
     */
    private String jumpTo;
    private String termsToHighlight;


    public GuideWebView(Context context) {
        super(context);
        init();
    }

    public GuideWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Initialize Webview properties
     */
    public void init() {
        // Passing 0 leaves the initial scale to the WebView default.
        this.setInitialScale(0);
        this.mGuideWebViewClient = new GuideWebViewClient();
        this.setWebViewClient(mGuideWebViewClient);

        WebSettings webSettings = this.getSettings();
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the process; it
        // is on only when the app is built debuggable.
        this.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // Fixes text zoom at 100 percent; the page's text size is set by the resizeContent script
        // in onPageCommitVisible.
        webSettings.setTextZoom(100);
    }


    @Override
    public void loadUrl(String url) {
        // Only URLs ending in calculators-list get the .html suffix, e.g. file/calculators-list
        // becomes file/calculators-list.html; others pass through unchanged.
        super.loadUrl(url.endsWith("calculators-list") ? (url + ".html") : url);
    }


    /**
     * Calls WebView's own loadUrl, so the calculators-list suffix rule in the override above is
     * not applied on this path.
     */
    public void loadUrl(String url, String jumpTo, String termsToHighlight) {
        this.jumpTo = jumpTo;
        this.termsToHighlight = termsToHighlight;

        super.loadUrl(url);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);

        // Number inputs also get the decimal flag so decimal values can be entered.
        if ((outAttrs.inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
            outAttrs.inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        return conn;
    }


    public void setBookmark(Bookmark bookmark) {
        this.mGuideWebViewClient.setBookmark(bookmark);
    }


    public void setLoadingContentSpinner(ProgressBar contentLoadingSpinner) {
        this.mGuideWebViewClient.setLoadingContentSpinner(contentLoadingSpinner);
    }


    public void setIsContentScreen(boolean isContentScreen) {
        this.mGuideWebViewClient.setIsContentScreen(isContentScreen);
    }


    public void setDefaultContentTextSize(UserPreferenceContentTextSizeEnum contentTextSize) {
        this.mGuideWebViewClient.setDefaultContentTextSize(contentTextSize);
    }


    public void setGuideWebViewLinkListener (GuideWebViewLinkListener listener) {
        this.mGuideWebViewClient.setGuideWebViewLinkListener(listener);
    }


    /**
     * Custom WebViewClient used to insert javascript functions on page load
     *
     * Static to prevent leaking mContext
     */
    private static class GuideWebViewClient extends WebViewClient {
        /**
         * Static, so one bookmark is shared by every client instance: setBookmark on any
         * GuideWebView changes what all of them inject.
         */
        private static Bookmark mBookmark;
        private ProgressBar mSpinner;
        /**
         * Starts as true, so the page-context script runs unless a caller turns it off.
         */
        private boolean mIsContentScreen = true;
        private UserPreferenceContentTextSizeEnum mDefaultContentTextSize = UserPreferenceContentTextSizeEnum.MEDIUM;
        private GuideWebViewLinkListener mGuideWebViewLinkListener;


        @Override
        public void onPageCommitVisible(WebView view, String url) {
            GuideWebView guideWebView = (GuideWebView) view;
            // The call is wrapped in a try/catch inside the page, so pages without
            // sgOneThemeModule ignore it instead of raising a script error.
            String jsStatement = "try{" +
                    "sgOneThemeModule.resizeContent(" + this.mDefaultContentTextSize.getVal() +");" +
                    "}catch(e){}";
            guideWebView.evaluateJavascript(jsStatement, null);

            super.onPageCommitVisible(view, url);
        }

        /**
         * Insert JavaScript once page, after page type check.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            GuideWebView guideWebView = (GuideWebView) view;

            // Runs before highlighting; the value is escaped because it is spliced into a
            // single-quoted JavaScript string.
            if (guideWebView.jumpTo != null) {
                view.loadUrl("javascript:jumpTo('" + escapeJs(guideWebView.jumpTo) + "');");
            }

            // Highlight search terms if searchText passed with search result url
            String searchTerms = guideWebView.termsToHighlight;
            // Old highlights are cleared on every finished load, even when no terms are set, so
            // highlights from an earlier search don't remain.
            view.loadUrl("javascript:wkWebview_RemoveAllHighlights();");

            if (searchTerms != null && !searchTerms.equals("")) {
                // create array for each term in the search text
                String[] termsArray = searchTerms.split(" ");

                // loop over each term and highlight them
                for (String term : termsArray) {
                    // Each word is highlighted on its own, e.g. the search text renal dose leads
                    // to two calls.
                    view.loadUrl("javascript:uiWebview_HighlightAllOccurencesOfString('" + escapeJs(term) + "')");
                }
            }

            // NOTE: All of these modules must be included in any templates that this script is used with.
            // TODO refactor into its own class and also change this
            if (mIsContentScreen) {

                // Set the page context with the current app version and package name
                String jsStatement = String.format("window.pageContext = {}; window.pageContext.appVersion = `%s`; ", MainActivity.APP_VERSION) +
                        String.format("window.pageContext.appPackageName = `android: %s`; ", MainActivity.PACKAGE_NAME);

                // Pass the existing bookmark into the context
                jsStatement += String.format("window.pageContext.hasBookmark = %s; ", mBookmark == null ? "false" : "true");

                if (mBookmark != null && mBookmark.bookmarkNotes != null) {
                    // Notes are escaped because they sit inside a template literal, where a
                    // backtick would end it and ${...} would be interpolated.
                    jsStatement += String.format("window.pageContext.userNotes = `%s`; ", escapeJs(mBookmark.bookmarkNotes));
                }

                // Init the sgOneBookmarksModule, this adds the editor and your bookmark status, and also the notes if they exist.
                jsStatement += "if (typeof sgOneBookmarksModule == 'object' && typeof sgOneBookmarksModule.init == 'function') sgOneBookmarksModule.init();";

                // Update the UI, this will actually show the bookmarking, etc
                jsStatement += "if (typeof sgOneBookmarksModule == 'object' && typeof sgOneBookmarksModule.updateUI == 'function') sgOneBookmarksModule.updateUI(); ";

                guideWebView.evaluateJavascript(jsStatement, null);
            }
            // Runs for every page, content screen or not; mSpinner must have been set through
            // setLoadingContentSpinner before a page finishes.
            mSpinner.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);

        }

        // Escapes characters that would otherwise end a JavaScript string or template literal early
        private static String escapeJs(String value) {
            // Backslashes are doubled first so the backslashes added by the later replacements are
            // not doubled again; e.g. it's becomes it\'s and ${x} becomes \${x}.
            return value.replace("\\", "\\\\").replace("'", "\\'").replace("`", "\\`").replace("$", "\\$");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never follows a link itself; navigation is left
            // to the listener, which must have been set.
            mGuideWebViewLinkListener.onWebViewLinkClicked(Uri.parse(url));

            return true;
        }

        public void setBookmark(Bookmark bookmark) {
            mBookmark = bookmark;
        }

        private void setLoadingContentSpinner(ProgressBar contentLoadingSpinner) {
            mSpinner = contentLoadingSpinner;
        }

        private void setIsContentScreen(boolean isContentScreen) {
            mIsContentScreen = isContentScreen;
        }

        private void setDefaultContentTextSize(UserPreferenceContentTextSizeEnum contentTextSize) {
            mDefaultContentTextSize = contentTextSize;
        }

        private void setGuideWebViewLinkListener(GuideWebViewLinkListener listener) {
            mGuideWebViewLinkListener = listener;
        }


    }


    /**
     * Implemented by the host screen to receive each tapped link as a Uri.
     */
    public interface GuideWebViewLinkListener {
        void onWebViewLinkClicked(Uri uri);
    }

}
