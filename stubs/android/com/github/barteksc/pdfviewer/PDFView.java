// Stand-in for the PDF renderer library's view (no served version has the calls used here): it
// takes the document and its settings and draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {
    private Uri mUri;
    private int mDefaultPage;
    private int mSpacing;
    private OnRenderListener mOnRenderListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRenderListener {
        void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Would scale the pages to the view's width; nothing is drawn. */
    public void fitToWidth() {
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private int spacing;
        private OnRenderListener onRenderListener;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onRender(OnRenderListener onRenderListener) {
            this.onRenderListener = onRenderListener;
            return this;
        }

        /** Takes the document and settings; the stand-in renders nothing, so onRender never runs. */
        public void load() {
            mUri = uri;
            mDefaultPage = defaultPage;
            mSpacing = spacing;
            mOnRenderListener = onRenderListener;
        }
    }
}
