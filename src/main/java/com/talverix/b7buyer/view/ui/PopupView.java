/*
 * Lays out one child below a triangular arrow and paints a semi-transparent black rounded
 * rectangle behind it, with the arrow pointing up near the left edge. onMeasure sets the width and
 * height fields; under AT_MOST they come from the first child plus padding, and the height also
 * includes the arrow. onLayout places that child using those fields, and dispatchDraw paints the
 * shape before the child is drawn. Every pass reads getChildAt(0), so one child must be present.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talverix.b7core.DensityUtil;

public class PopupView extends ViewGroup {

    private int arrowWidth = 40;
    private int arrowHeight = 30;
    private int cornerRadius = 40;
    private Paint paint;
    private Path arrowPath;
    /**
     * Set in onMeasure and read back in onLayout, so layout depends on a measure pass having run
     * first.
     */
    int width, height;

    public PopupView(Context context) {
        this(context, null);
    }

    public PopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives the view its own layer, in which the DST_OVER transfer mode used
        // in dispatchDraw is composited.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x7f000000);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        arrowPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthM = MeasureSpec.getMode(widthMeasureSpec);
        int heightM = MeasureSpec.getMode(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (widthM == MeasureSpec.AT_MOST) {
            View childView = getChildAt(0);
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int childWidth = childView.getMeasuredWidth();
            width = paddingLeft + paddingRight + childWidth;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (heightM == MeasureSpec.AT_MOST) {
            View childView = getChildAt(0);
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            int childHeight = childView.getMeasuredHeight();
            // arrowHeight is added because the child sits below the arrow: 10px padding top and
            // bottom and a 100px child give 10 + 10 + 100 + 30 = 150.
            height = paddingTop + paddingBottom + childHeight + arrowHeight;
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View childView = getChildAt(0);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        childView.layout(paddingLeft, paddingTop + arrowHeight,
                width - paddingRight, height - paddingBottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // DST_OVER draws the shape under whatever is already on the canvas instead of over it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        canvas.drawRoundRect(new RectF(0, arrowHeight, getMeasuredWidth(), getMeasuredHeight
                ()), cornerRadius, cornerRadius, paint);
        int spacing = new DensityUtil().dpToPx(getContext(), 12);
        // The triangle's base lies along y = arrowHeight: with 12dp = 24px spacing, the base runs
        // from x 24 to 64 and the tip is at (44, 0).
        arrowPath.moveTo(spacing, arrowHeight);
        arrowPath.lineTo(arrowWidth + spacing, arrowHeight);
        arrowPath.lineTo(spacing + arrowWidth / 2, 0);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
