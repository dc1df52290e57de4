/*
 * Draws a vertical wheel of strings and turns touches into changes of totalScrollY. A drag moves
 * it directly, FlingListener handles flings through the GestureDetector, and a release without a
 * fling runs smoothScroll to align on a row. Animated moves run as TimerTasks on one Timer every
 * 10 ms, one at a time through scrollTask. onDraw derives the visible rows from initPosition and
 * totalScrollY, and getSelectedItem rounds the same offset to a row.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talverix.b7buyer.util.FlingListener;
import com.talverix.b7buyer.util.LoopHandler;
import com.talverix.b7buyer.util.LoopScrollTask;
import com.talverix.b7buyer.util.LoopScrollTask2;
import com.talverix.b7buyer.util.OnIndexChangedListener;
import com.talverix.b7buyer.util.ScrollRunnable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wheel picker. totalScrollY is the scroll offset in pixels from initPosition, so the row under
 * the centre line is initPosition + totalScrollY / (lineSpacingMultiplier * maxTextHeight). The
 * util helpers move totalScrollY on a timer and post to handler: 1000 redraws, 2000 aligns after a
 * fling, 3000 reports the selection.
 */
public class LoopView extends View {

    public enum ActionType {
        FLING, DRAG
    }

    /**
     * Rows the view is sized for; onDraw also draws one extra row at each edge so text slides in
     * while scrolling.
     */
    private static final int VISIBLE_ROWS = 5;

    public LoopHandler handler;
    public OnIndexChangedListener onIndexChangedListener;
    public List<String> items;
    /**
     * When true, row numbers wrap around the list. When false, dragging stops at the ends and rows
     * past them are not drawn.
     */
    public boolean isLoop = true;
    public int initPosition;
    public int totalScrollY;
    /**
     * Row height is this times maxTextHeight, so 2.0 leaves one text height of space per row.
     */
    public float lineSpacingMultiplier = 2.0F;
    public int maxTextHeight;

    private Paint centerPaint;
    private Paint outerPaint;
    private Paint linePaint;
    private GestureDetector gestureDetector;
    private Timer timer;
    private TimerTask scrollTask;
    private float lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new LoopHandler(this);
        gestureDetector = new GestureDetector(context, new FlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        // 16 sp in pixels for the current font scale; outerPaint copies it, so all rows share one
        // size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        // Copies centerPaint with a lighter colour, so outer rows differ only in colour.
        outerPaint = new Paint(centerPaint);
        outerPaint.setColor(0xFFAFAFAF);
        linePaint = new Paint();
        linePaint.setColor(0xFFD5D5D5);
    }

    public void setItems(List<String> items) {
        // Position and offset are kept; with a shorter list, the wrap or clamp in getSelectedItem
        // and onDraw still keeps rows in range.
        this.items = items;
        invalidate();
    }

    public void setListener(OnIndexChangedListener listener) {
        this.onIndexChangedListener = listener;
    }

    public void setLoop(boolean loop) {
        this.isLoop = loop;
        invalidate();
    }

    public void setCurrentItem(int position) {
        // Stops any running animation first, or it would keep moving totalScrollY away from the
        // new row.
        cancelScroll();
        initPosition = position;
        // The offset is reset so the new row sits exactly on the centre line; when looping, any
        // int is wrapped into the list.
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Takes the row height from the text size; the wheel draws nothing until this has run.
     */
    public void initWheel() {
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // Full text height rounded up: ascent -14.8 and descent 3.9 give 19, so rows are 38 px at
        // the default multiplier.
        maxTextHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        // The measured height depends on maxTextHeight, so the view must be measured again.
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        return lineSpacingMultiplier * maxTextHeight;
    }

    /**
     * -1 when there are no items; otherwise the row nearest the centre line, wrapped when looping
     * and kept inside the list when not.
     */
    public int getSelectedItem() {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        // Guarded against a zero row height. Example: initPosition 3, totalScrollY -95 and 38 px
        // rows give -2.5, which Math.round makes -2, so the position is 1.
        int position = initPosition + (maxTextHeight == 0 ? 0 : Math.round(totalScrollY / itemHeight()));
        if (isLoop) {
            // The double modulo maps negative positions into range: -1 in a list of 5 gives ((-1 %
            // 5) + 5) % 5 = 4.
            return ((position % items.size()) + items.size()) % items.size();
        }
        return Math.max(0, Math.min(items.size() - 1, position));
    }

    public void onItemSelected() {
        if (onIndexChangedListener != null) {
            // Reports through ScrollRunnable 200 ms later, and only when a listener is set.
            postDelayed(new ScrollRunnable(this), 200L);
        }
    }

    /**
     * Eases the wheel so that a row sits exactly on the centre line.
     */
    public void smoothScroll(ActionType type) {
        cancelScroll();
        float height = itemHeight();
        // Distance past the last row boundary, kept non-negative when the offset is negative: -10
        // with 38 px rows gives 28.
        float rest = ((totalScrollY % height) + height) % height;
        // Past half a row it moves on to the next boundary, otherwise back to the last one: rest
        // 28 of 38 gives +10, and rest 5 gives -5.
        int offset = (int) (rest > height / 2 ? height - rest : -rest);
        startTask(new LoopScrollTask(this, offset));
    }

    public void scrollBy(float velocityY) {
        cancelScroll();
        // Replaces any running animation with one driven by the fling velocity.
        startTask(new LoopScrollTask2(this, velocityY));
    }

    private void startTask(TimerTask task) {
        if (timer == null) {
            // Created on the first animation and reused afterwards. It is a daemon thread, so it
            // does not keep the process alive. Tasks run on the timer thread, not the UI thread.
            timer = new Timer(true);
        }
        scrollTask = task;
        // Runs at once and then every 10 ms until cancelled.
        timer.schedule(task, 0L, 10L);
    }

    public void cancelScroll() {
        if (scrollTask != null) {
            // cancel stops future runs; a run already in progress on the timer thread still
            // finishes.
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    public void stopScroll() {
        cancelScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall, so the height is 0 until initWheel sets maxTextHeight.
        int height = (int) (itemHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to scroll, the touch is not taken, so it can go to the parent.
        if (items == null || items.isEmpty() || maxTextHeight == 0) {
            return false;
        }
        // Every event goes to the detector first; its result on the up event decides whether the
        // drag path below snaps the wheel.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any animation, so the finger takes over at the current offset.
                cancelScroll();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen Y so the delta does not depend on the view's position. Dragging
                // up raises totalScrollY and shows later rows, and fractions of a pixel are
                // dropped on each move.
                totalScrollY += (int) (lastY - event.getRawY());
                lastY = event.getRawY();
                if (!isLoop) {
                    float height = itemHeight();
                    // Without looping, the offset is held between the first and last item: with
                    // initPosition 2, 10 items and 38 px rows, from -76 to 266.
                    totalScrollY = (int) Math.max(-initPosition * height,
                            Math.min((items.size() - 1 - initPosition) * height, totalScrollY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flung) {
                    // A plain drag is snapped to the nearest row here; a fling is left to the
                    // fling path.
                    smoothScroll(ActionType.DRAG);
                }
                break;
        }
        // Once the wheel has items it keeps the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || items.isEmpty() || maxTextHeight == 0) {
            return;
        }
        float height = itemHeight();
        // Uses floor rather than truncation so negative offsets land on the row below: -50 with 38
        // px rows gives change -2 and offset 26.
        int change = (int) Math.floor(totalScrollY / height);
        float offset = totalScrollY - change * height;
        float centerY = getHeight() / 2F;
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // Distance from a row's centre to its text baseline, so text is centred vertically in each
        // row.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        // Two lines mark the selection band, one row high around the centre.
        canvas.drawLine(0, centerY - height / 2, getWidth(), centerY - height / 2, linePaint);
        canvas.drawLine(0, centerY + height / 2, getWidth(), centerY + height / 2, linePaint);
        // Draws rows -3 to 3: the five visible rows plus a partial row at each edge while
        // scrolling.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = initPosition + change + i;
            if (isLoop) {
                position = ((position % items.size()) + items.size()) % items.size();
            } else if (position < 0 || position >= items.size()) {
                continue;
            }
            // Each row's centre, shifted up by how far the wheel is into the current row.
            float y = centerY + i * height - offset;
            // Only the row whose centre lies within half a row of the centre line gets the dark
            // paint.
            Paint paint = Math.abs(y - centerY) < height / 2 ? centerPaint : outerPaint;
            canvas.drawText(items.get(position), getWidth() / 2F, y + baseline, paint);
        }
    }
}
