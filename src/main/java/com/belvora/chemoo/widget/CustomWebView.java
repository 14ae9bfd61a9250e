package com.belvora.chemoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with a scroll listener type for its pages' screens.
 */
public class CustomWebView extends WebView {

    /**
     * Only the layout-inflation constructor exists, so it cannot be built in code from a Context
     * alone.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
