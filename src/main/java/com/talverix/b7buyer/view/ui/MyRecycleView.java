/*
 * Measures a RecyclerView at the full height of its items, so an outer scrolling view scrolls the
 * list as part of its own content.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that is as tall as all its items and leaves scrolling to the parent it sits in.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        this(context, null);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // AT_MOST with a very large bound that still fits in a MeasureSpec's size bits lets the
        // layout manager measure every item, so the height becomes their sum.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
