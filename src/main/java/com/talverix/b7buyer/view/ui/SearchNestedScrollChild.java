/*
 * Makes a ScrollView act as a nested scrolling child of a SearchNestedScrollParent. Each
 * NestedScrollingChild method forwards to a single NestedScrollingChildHelper, which
 * getScrollingChildHelper builds lazily. onMeasure makes the view taller by the parent's top view
 * height.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 自定义ScrollView,支持嵌套滑动
 */
public class SearchNestedScrollChild extends ScrollView implements NestedScrollingChild {

    public SearchNestedScrollChild(Context context) {
        super(context);
    }

    public SearchNestedScrollChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchNestedScrollChild(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // NestedScrollingChild

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    /**
     * Returns whether a parent accepted the scroll on the given axes; the helper's dispatch
     * methods below reach a parent only after this has succeeded.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Created on first use with nested scrolling switched on, so it stays enabled unless
     * setNestedScrollingEnabled(false) is called later.
     */
    private NestedScrollingChildHelper scrollingChildHelper;

    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
            scrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return scrollingChildHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Requires the direct parent to be a SearchNestedScrollParent, or the cast throws; an
        // 800px measured height and a 200px top view give 1000px.
        height += ((SearchNestedScrollParent) getParent()).getTopViewHeight();
        setMeasuredDimension(width, height);
    }
}
