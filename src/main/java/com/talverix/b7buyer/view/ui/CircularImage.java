/*
 * Draws the normal ImageView content through a circular clip rebuilt on every draw from the
 * current size. A non-square view shows a circle as wide as its shorter side.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the image is clipped to the largest circle centred in the view.
 */
public class CircularImage extends ImageView {

    private final Path clipPath = new Path();

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Path is reused; reset drops the previous circle so shapes from earlier sizes do not
        // add up.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2F, getHeight() / 2F, Math.min(getWidth(), getHeight()) / 2F, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // restore removes the clip, so drawing after this view is not clipped.
        canvas.restore();
    }
}
