/*
 * Overrides only measuring. When the drawable has a known size, the height is derived from the
 * width spec and the image's ratio; otherwise ImageView measures as usual.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Keeps the width it is given and takes its height from the image's aspect ratio, so the whole
 * image shows without bars (e.g. 300 px wide with a 600 x 400 image gives 200 px).
 */
public class FixedWidthImageView extends ImageView {

    public FixedWidthImageView(Context context) {
        super(context);
    }

    public FixedWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A missing drawable, or one without an intrinsic size such as a plain colour, gives no
        // ratio and would divide by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing and rounds down: 300 * 400 / 600 = 200. The spec mode is
        // ignored, so an UNSPECIFIED width of size 0 gives height 0.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
