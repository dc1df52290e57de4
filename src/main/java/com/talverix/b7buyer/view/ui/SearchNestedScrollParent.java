/*
 * Lets a vertical layout take the first part of each nested vertical scroll to slide its top view
 * out or back in, and passes the rest on to the scrolling child.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is a top view that scrolls away before the nested scrolling
 * child (SearchNestedScrollChild or RefreshRecyclerView, made taller by getTopViewHeight) scrolls
 * its own content, and that comes back once the child is scrolled to its top.
 */
public class SearchNestedScrollParent extends LinearLayout {

    public SearchNestedScrollParent(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SearchNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getTopViewHeight() {
        // Uses the measured height, so this is 0 until the first measure pass.
        return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
    }

    /**
     * Shows the top view again.
     */
    public void reset() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Forward scrolls (dy > 0) are taken while the top view is not fully hidden; backward
        // scrolls only once the child cannot scroll further toward its start.
        boolean hideTop = dy > 0 && getScrollY() < getTopViewHeight();
        boolean showTop = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideTop || showTop) {
            // The offset is clamped to 0..top height, the part used goes into consumed[1], and the
            // child scrolls the rest: top 200, scrollY 150 and dy 80 give y 200, consumed 50, and
            // 30 left for the child.
            int y = Math.max(0, Math.min(getTopViewHeight(), getScrollY() + dy));
            consumed[1] = y - getScrollY();
            scrollTo(0, y);
        }
    }
}
