/*
 * Passes each new vertical scroll offset of a ScrollView to a single listener set through
 * setOnScrollListener.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position on every scroll change.
 */
public class MyScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int scrollY);
    }

    private ScrollListener scrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held; a new call replaces it, and null stops the reports.
     */
    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // t is the new scroll Y after the change; super runs first, so the view's own state
            // already matches it.
            scrollListener.onScroll(t);
        }
    }
}
