/*
 * Lays out one ImageView per dot in a horizontal row and marks a single dot as selected by
 * swapping backgrounds. a(int, int) rebuilds everything and must run before setCurrent has any
 * effect; until then the dot count is 0 and every index is rejected. The selected and normal
 * drawables come once per rebuild from the subclass methods a() and b(), and one instance of each
 * is shared by every dot.
 */
package com.jude.rollviewpager.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of dot views; subclasses supply the selected and normal drawables.
 */
public abstract class c_2 extends LinearLayout implements com.jude.rollviewpager.b_2 {

    // number of dots
    private int b = 0;
    // index of the selected dot
    private int c = 0;
    // drawable of the selected dot
    private Drawable e;
    // drawable of the other dots
    private Drawable d;
    private ImageView[] a;

    public c_2(Context context) {
        super(context);
    }

    public c_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gravity codes other than 0, 1 and 2 leave the previous gravity in place. A size of 0 gives
     * an empty row.
     */
    @Override
    public void a(int size, int gravity) {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);
        // 0: left, 1: center, 2: right
        switch (gravity) {
            case 0:
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 1:
                setGravity(Gravity.CENTER);
                break;
            case 2:
                setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
        }
        this.b = size;
        this.c = 0;
        a = new ImageView[b];
        e = a();
        d = b();
        for (int i = 0; i < b; i++) {
            a[i] = new ImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 0, 10, 0);
            a[i].setLayoutParams(layoutParams);
            a[i].setBackgroundDrawable(d);
            addView(a[i]);
        }
        // c was reset to 0 above, so this only marks dot 0. With size 0 the call is ignored.
        setCurrent(0);
    }

    @Override
    public void setCurrent(int current) {
        if (current < 0 || current > b - 1) return;
        // The old dot is reset first, so at most one dot shows the selected drawable. With b = 3,
        // setCurrent(3) or setCurrent(-1) changes nothing.
        a[c].setBackgroundDrawable(d);
        a[current].setBackgroundDrawable(e);
        c = current;
    }

    public abstract Drawable a();
    public abstract Drawable b();

}
