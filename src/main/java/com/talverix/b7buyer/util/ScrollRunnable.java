/*
 * Runnable that, when run, reports the LoopView's currently selected item to that view's
 * onIndexChangedListener.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7buyer.view.ui.LoopView;

public final class ScrollRunnable implements Runnable {

    final LoopView loopView;

    public ScrollRunnable(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void run() {
        (this.loopView.onIndexChangedListener).onIndexChanged(this.loopView.getSelectedItem());
    }
}
