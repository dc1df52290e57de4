/*
 * Drives a small state machine from ScrollView's touch and scroll callbacks. A move event enters
 * touch scroll. Lifting the finger during touch scroll enters fling and starts idleCheck, which
 * reports idle once two samples 50 ms apart match. Every state change and every scroll change goes
 * to the single ScrollListener, along with the bottom signal.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes, reaching the bottom, and its scroll state with the
 * AbsListView.OnScrollListener constants: touch scroll while the finger moves it, fling after the
 * finger lifts, idle once the position has stopped changing.
 */
public class BelowScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);

        void onScrollStateChanged(BelowScrollView belowScrollView, int state);

        void onScrollToBottom();
    }

    private ScrollListener scrollListener;
    /**
     * Starts idle, so the first move is reported as a change.
     */
    private int state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Scroll position at the last check, compared with the current one to see whether the fling
     * has stopped.
     */
    private int lastScrollY;

    /**
     * Checks every 50 ms after the finger lifts; an unchanged position means the fling is over.
     */
    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() == lastScrollY) {
                setState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                lastScrollY = getScrollY();
                // The position moved, so the check runs again; a fling therefore ends at least 50
                // ms after its last movement.
                postDelayed(this, 50);
            }
        }
    };

    public BelowScrollView(Context context) {
        super(context);
    }

    public BelowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    private void setState(int newState) {
        // Only real changes are reported, so a stream of move events sends one touch-scroll
        // callback.
        if (state != newState) {
            state = newState;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A new drag cancels any pending check from an earlier fling, so idle cannot be
                // reported mid-drag.
                removeCallbacks(idleCheck);
                setState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift after a drag counts; a tap with no move leaves the state as it was.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    setState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                    // Sampled now, so the first check compares against the position at lift.
                    lastScrollY = getScrollY();
                    postDelayed(idleCheck, 50);
                }
                break;
        }
        // The tracking only observes: ScrollView still handles every event, and its result is
        // returned.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
            // At the bottom, the visible bottom edge has reached the first child's height, e.g.
            // scrollY 1200 with a view height of 800 and a child 2000 tall. This fires on every
            // scroll change while there, so the listener can be called repeatedly.
            if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
                scrollListener.onScrollToBottom();
            }
        }
    }
}
