/*
 * Runs LoopView work by message code on the thread whose Looper the handler uses: MSG_INVALIDATE
 * redraws, MSG_FLING continues a fling scroll and MSG_SCROLL reports the selected item. Any other
 * code is ignored.
 */
package com.talverix.b7buyer.util;

import android.os.Handler;
import android.os.Message;

import com.talverix.b7buyer.view.ui.LoopView;

public final class LoopHandler extends Handler {

    public static final int MSG_INVALIDATE = 1000;
    public static final int MSG_FLING = 2000;
    public static final int MSG_SCROLL = 3000;
    final LoopView loopView;

    public LoopHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message msg) {


        switch (msg.what) {
            case MSG_INVALIDATE:
                loopView.invalidate();
                break;
            case MSG_FLING:
                loopView.smoothScroll(LoopView.ActionType.FLING);
                break;
            // Last case in the switch, so the missing break lets nothing fall through.
            case MSG_SCROLL:
                loopView.onItemSelected();
        }

    }

}
