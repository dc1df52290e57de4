/*
 * TimerTask that eases a LoopView through a pixel offset, advancing totalScrollY on each tick and
 * signalling the view's handler until the offset is used up.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7buyer.view.ui.LoopView;

import java.util.TimerTask;

public final class LoopScrollTask extends TimerTask {
    int step;
    final LoopView loopView;
    int offset;
    int distance;

    public LoopScrollTask(LoopView loopView, int offset) {
        this.loopView = loopView;
        this.offset = offset;
        // MAX_VALUE marks that run has not yet copied offset into step.
        step = Integer.MAX_VALUE;
        this.distance = 0;
    }

    // Moves a tenth of the remaining offset per tick, at least one unit
    public final void run() {
        if(this.step == Integer.MAX_VALUE) {
            this.step = this.offset;
        }

        this.distance = (int)((float)this.step * 0.1F);
        if(this.distance == 0) {
            if(this.step < 0) {
                this.distance = -1;
            } else {
                this.distance = 1;
            }
        }

        // Step ends at exactly 0 because no move exceeds what remains: an offset of 25 moves 2, 2,
        // 2, then 1 per tick.
        if(Math.abs(this.step) <= 0) {
            this.loopView.stopScroll();
            this.loopView.handler.sendEmptyMessage(3000);
        } else {
            LoopView linkageWheel = this.loopView;
            linkageWheel.totalScrollY += this.distance;
            this.loopView.handler.sendEmptyMessage(1000);
            this.step -= this.distance;
        }
    }
}
