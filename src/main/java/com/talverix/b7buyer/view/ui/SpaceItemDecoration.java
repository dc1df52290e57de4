/*
 * Adds a fixed gap below every RecyclerView item and above the first item only, so consecutive
 * items are separated by a single spacing rather than two.
 */
package com.talverix.b7buyer.view.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect,view,parent,state);
        outRect.bottom = spacing;

        // Only adapter position 0 gets a top inset; with spacing 8, that gives 8 above the first
        // item and 8 below every item.
        if(parent.getChildAdapterPosition(view) == 0) {
           outRect.top = spacing;
        }
    }

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }
}
