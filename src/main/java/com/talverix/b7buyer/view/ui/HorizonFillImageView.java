/*
 * Adds FIT_XY scaling to FixedWidthImageView's measuring in both constructors, so the image is
 * drawn to the exact measured box.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Fills the width it is given and stretches the image to it, the height following the image's
 * aspect ratio as in FixedWidthImageView.
 */
public class HorizonFillImageView extends FixedWidthImageView {

    public HorizonFillImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public HorizonFillImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any scaleType given in XML.
        setScaleType(ScaleType.FIT_XY);
    }
}
