/*
 * Lays children out in wrapping rows. onMeasure and onLayout both run the same arrange pass: the
 * first measures children and sums the row heights, and the second places them using those
 * measured sizes. line is reset and recounted on every pass, and getLine reads it. setMaxLength
 * requests a new layout so the cap takes effect.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tag container: children run left to right and wrap onto a new line when the width is used up,
 * with a gap between tags and between lines. getLine is the number of lines of the last layout;
 * children past maxLength lines are left out (not drawn).
 */
public class AutoNextLineLinearLayout extends LinearLayout {

    private final int gap;
    private int maxLength = Integer.MAX_VALUE;
    private int line;

    public AutoNextLineLinearLayout(Context context) {
        this(context, null);
    }

    public AutoNextLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp in pixels, used both between tags in a row and between rows.
        gap = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public int getLine() {
        return line;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured only in this pass; onLayout reuses their measured sizes.
        int height = arrange(width, false);
        // The width is taken as given, so a WRAP_CONTENT width still fills the available width.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * One pass for measure and layout so both wrap alike; returns the height used.
     */
    private int arrange(int width, boolean place) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        // Counts rows started so far; 0 means no visible child has been met yet.
        line = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!place) {
                // Each child may be as wide as the whole container, padding included, and as tall
                // as it wants.
                measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // A new row starts for the first visible child, or when a child would cross the right
            // padding. A child already at the start of a row is never wrapped, so an over-wide
            // child sits alone on its row. Example: width 300, padding 0, gap 20, children 100
            // wide. The first two sit at 0 and 120, then left is 240 and 240 + 100 > 300, so the
            // third starts row two.
            if (line == 0 || (left > getPaddingLeft() && left + childWidth > width - getPaddingRight())) {
                // Once maxLength rows exist, full stays true for the rest of the pass, so every
                // later child is dropped even if it would fit. A maxLength of 0 drops all
                // children.
                if (line == maxLength) {
                    full = true;
                } else {
                    if (line > 0) {
                        // Each row after the first moves down by the tallest child of the previous
                        // row plus the gap.
                        top += rowHeight + gap;
                    }
                    left = getPaddingLeft();
                    rowHeight = 0;
                    line++;
                }
            }
            if (full) {
                if (place) {
                    // Dropped children get a zero-size layout, so none stays visible at an old
                    // position.
                    child.layout(0, 0, 0, 0);
                }
                continue;
            }
            if (place) {
                child.layout(left, top, left + childWidth, top + childHeight);
            }
            left += childWidth + gap;
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // With no placed children the height is only the vertical padding; otherwise it is the
        // bottom of the last row plus the bottom padding.
        return line == 0 ? getPaddingTop() + getPaddingBottom() : top + rowHeight + getPaddingBottom();
    }
}
