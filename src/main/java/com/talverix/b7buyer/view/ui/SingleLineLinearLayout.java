/*
 * Lays children left to right on one line at their natural sizes; the row's height comes from the
 * tallest child and its width from the parent's spec.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tags in a single row, each at its full width with its margins; a tag that does not fit in the
 * rest of the row is left out together with all tags after it, instead of being squeezed.
 */
public class SingleLineLinearLayout extends LinearLayout {

    public SingleLineLinearLayout(Context context) {
        super(context);
    }

    public SingleLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // UNSPECIFIED in both directions gives each child its full natural size, so nothing is
            // squeezed to fit.
            measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every child counts toward the height, including ones that onLayout later leaves out.
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childRight = childLeft + child.getMeasuredWidth();
            // Once one child overflows, every later child is left out too, even a narrower one: at
            // width 300 with child widths 100, 120 and 100, the third ends at 320 and is dropped.
            full = full || childRight > right;
            if (full) {
                // A zero-size layout keeps a left-out child from being drawn or touched.
                child.layout(0, 0, 0, 0);
            } else {
                int top = getPaddingTop() + lp.topMargin;
                child.layout(childLeft, top, childRight, top + child.getMeasuredHeight());
                left = childRight + lp.rightMargin;
            }
        }
    }
}
