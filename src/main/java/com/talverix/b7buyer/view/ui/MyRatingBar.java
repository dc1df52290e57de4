/*
 * Draws five stars in equal cells and fills as many as the rating rounds to; the rating is a float
 * set through setRating. Touch input works only while a listener is set: it turns the touch
 * position into a whole star count, stores it and passes it to the listener.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. Bars with a RatingChangeListener take touches (a touch on star n rates n);
 * bars without one only show the rating given by setStar or setRating.
 */
public class MyRatingBar extends View {

    private static final int STAR_COUNT = 5;

    public interface RatingChangeListener {
        void onRatingChanged(float rating);
    }

    private float rating;
    private RatingChangeListener ratingChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Kept to convert the dp sizes in onMeasure.
     */
    private final float density;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.ratingChangeListener = listener;
    }

    public void setStar(int star) {
        // Sets the rating without notifying, for showing a stored value.
        setRating(star, false);
    }

    /**
     * notify=false only redraws, so a listener that sets other bars does not call back into
     * itself.
     */
    public void setRating(float rating, boolean notify) {
        this.rating = rating;
        invalidate();
        if (notify && ratingChangeListener != null) {
            ratingChangeListener.onRatingChanged(rating);
        }
    }

    public float getRating() {
        return rating;
    }

    private float starSize() {
        // Each star fits both the height and its fifth of the width, whichever is smaller.
        return Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (18 * density);
        int gap = (int) (4 * density);
        // Wants 5 × (18 + 4) = 110 dp wide and 18 dp high, unless the parent's specs limit it.
        setMeasuredDimension(resolveSize(STAR_COUNT * (star + gap), widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ratingChangeListener == null) {
            // Without a listener the bar handles touches like a plain View, so they can go on to a
            // parent.
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Cell index plus one: on a 500 px bar, x 230 falls in cell 2 of 100 px, giving three
            // stars.
            int star = (int) (event.getX() / (getWidth() / (float) STAR_COUNT)) + 1;
            // Clamped because the finger can move past either end; x below 0 would otherwise give
            // 0 or less.
            star = Math.max(1, Math.min(STAR_COUNT, star));
            // Comparing with the stored rating avoids repeat callbacks while the finger stays on
            // one star.
            if (star != rating) {
                setRating(star, true);
            }
        }
        // Consumes every event while a listener is set, so the bar keeps getting the gesture's
        // later moves.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STAR_COUNT;
        // Slightly under half the star size, so the points are not clipped at the edges.
        float radius = starSize() / 2 * 0.95F;
        // No half stars are drawn: 3.5 rounds to 4 filled, 3.4 to 3.
        int filled = Math.round(rating);
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = cell * i + cell / 2;
            float cy = getHeight() / 2F;
            starPath.reset();
            // Ten points, alternating the outer radius and an inner one, starting at the top.
            for (int p = 0; p < 10; p++) {
                // Steps of 36 degrees, starting straight up at -90 degrees.
                double angle = Math.PI / 5 * p - Math.PI / 2;
                // Inner points at 40% of the outer radius set how deep the star's notches are.
                float r = p % 2 == 0 ? radius : radius * 0.4F;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (p == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
            paint.setColor(i < filled ? 0xFFFF6619 : 0xFFDDDDDD);
            canvas.drawPath(starPath, paint);
        }
    }
}
