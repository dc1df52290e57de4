/*
 * TimerTask that animates a fling on LoopView. Each run moves totalScrollY by the current velocity
 * divided by 100, slows the velocity by 20 and sends message 1000 to the view's handler. Once the
 * speed is 20 or less, it cancels the scroll and sends message 2000 instead.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7buyer.view.ui.LoopView;

import java.util.TimerTask;

public final class LoopScrollTask2 extends TimerTask {
    float currentVelocity;
    final float initialVelocity;
    final LoopView loopView;

    public LoopScrollTask2(LoopView powerLoopView, float f) {
        super();
        loopView = powerLoopView;
        this.initialVelocity = f;
        // The maximum int value marks the velocity as not yet set. The first run replaces it with
        // initialVelocity capped to plus or minus 1500.
        currentVelocity = 2147483647F;
    }

    public final void run() {
        if (currentVelocity == 2147483647F)
            if (Math.abs(initialVelocity) > 1500F) {
                if (initialVelocity > 0.0F)
                    currentVelocity = 1500F;
                else
                    currentVelocity = -1500F;
            } else {
                currentVelocity = initialVelocity;
            }
        if (!(Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F)) {
            int k = 0;
            // The division truncates toward zero, so a velocity of 1500 moves 15 this tick, and a
            // positive velocity lowers totalScrollY.
            k = (int) ((currentVelocity * 10F) / 1000F);
            LoopView petpickerloopview = loopView;
            petpickerloopview.totalScrollY -= k;
            if (!loopView.isLoop) {
                float f1 = loopView.lineSpacingMultiplier * loopView.maxTextHeight;
                // Without looping, scrolling is pinned between the first and last item offsets,
                // where each item spans lineSpacingMultiplier times maxTextHeight. Hitting a bound
                // sets the speed to plus or minus 40. The decay below cuts that to 20, so the next
                // run stops the scroll.
                if (loopView.totalScrollY <= (int) (-loopView.initPosition * f1)) {
                    currentVelocity = 40F;
                    loopView.totalScrollY = (int) (f1 * -loopView.initPosition);
                } else
                if (loopView.totalScrollY >= (int) ((loopView.items.size() - 1 - loopView.initPosition) * f1)) {
                    loopView.totalScrollY = (int) (f1 * (loopView.items.size() - 1 - loopView.initPosition));
                    currentVelocity = -40F;
                }
            }
            if (currentVelocity < 0.0F)
                currentVelocity = currentVelocity + 20F;
            else
                currentVelocity = currentVelocity - 20F;
            loopView.handler.sendEmptyMessage(1000);
            return;
        } else {
            loopView.cancelScroll();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
    }
}
