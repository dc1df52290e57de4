/*
 * Forwards fling gestures to a LoopView: only the vertical velocity goes to scrollBy, and
 * returning true marks the fling as consumed.
 */
package com.talverix.b7buyer.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talverix.b7buyer.view.ui.LoopView;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener {

    final LoopView loopView;

    public FlingListener(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        this.loopView.scrollBy(velocityY);
        return true;
    }
}
