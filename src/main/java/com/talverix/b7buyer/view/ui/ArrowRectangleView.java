/*
 * A ViewGroup that stacks its visible children top to bottom and paints behind them a rounded
 * rectangle with an upward-pointing triangular arrow on its top edge, plus an optional blurred
 * shadow. The constructor reads the sizes and colours from styled attributes. onMeasure and
 * onLayout reserve space for the arrow, the corner radius and the shadow. dispatchDraw paints the
 * shape before the children are drawn. The layout-params overrides make sure every child carries
 * MarginLayoutParams, which the measure and layout casts depend on.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talverix.b7buyer.R;

public class ArrowRectangleView extends ViewGroup {
    /**
     * Default sizes in pixels and ARGB colours, used when the XML leaves an attribute out.
     */
    private int arrowWidth = 40;
    private int arrowHeight = 20;
    private int radius = 18;
    private int backgroundColor = 0xFFFFFFFF;
    private int arrowOffset = 0;
    private int shadowColor = 0xFF000000;
    private int shadowRadius = 0;

    public ArrowRectangleView(Context context) {
        this(context, null);
    }

    public ArrowRectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArrowRectangleView, defStyleAttr, 0);
        // cases are the attribute indices within R.styleable.ArrowRectangleView
        for (int i = 0; i < a.getIndexCount(); i++) {
            // getIndex returns only the attributes actually present, so any attribute that is
            // absent keeps its field default.
            int attr = a.getIndex(i);
            switch (attr) {
            case 0:
                arrowWidth = a.getDimensionPixelSize(attr, arrowWidth);
                break;
            case 1:
                arrowHeight = a.getDimensionPixelSize(attr, arrowHeight);
                break;
            case 2:
                arrowOffset = a.getDimensionPixelSize(attr, arrowOffset);
                break;
            case 3:
                radius = a.getDimensionPixelSize(attr, radius);
                break;
            case 4:
                backgroundColor = a.getColor(attr, backgroundColor);
                break;
            case 5:
                shadowColor = a.getColor(attr, shadowColor);
                break;
            case 6:
                shadowRadius = a.getDimensionPixelSize(attr, shadowRadius);
                break;
            }
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = 0;
        // Space is reserved for the arrow plus one corner radius before children are added; with
        // the defaults that is 20 + 18 = 38 px.
        int height = arrowHeight + radius;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            if (view.getVisibility() != View.GONE) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                // Width is the widest child including its horizontal margins, and height adds up
                // every child; two children 100 and 50 px tall with no margins give 38 + 150 = 188
                // px, before padding and shadow.
                width = Math.max(width, view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height += view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        // shadowRadius is added once to each dimension to leave room for the shadow on the right
        // and bottom.
        setMeasuredDimension(getPaddingLeft() + width + getPaddingRight() + shadowRadius,
                height + getPaddingTop() + getPaddingBottom() + shadowRadius);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // The first child starts at arrowHeight + radius/2 (29 px by default), so half of the
        // radius reserved in onMeasure is left free below the last child.
        int top = arrowHeight + radius / 2;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            // Each row starts below the previous child's height and vertical margins.
            int top0 = top + lp.topMargin;
            int bottom0 = top0 + view.getMeasuredHeight();
            // Children start at x = 0 and stop radius/2 + shadowRadius short of the right edge.
            view.layout(0, top0, r - l - radius / 2 - shadowRadius, bottom0);
            top = bottom0 + lp.bottomMargin;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A software layer is used because BlurMaskFilter is not applied on hardware-accelerated
        // canvases.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // DST_OVER paints the shape underneath whatever is already on the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

        paint.setColor(backgroundColor);
        RectF rect = new RectF(0, arrowHeight,
                getMeasuredWidth() - shadowRadius, getMeasuredHeight() - shadowRadius);
        canvas.drawRoundRect(rect, radius, radius, paint);

        Path path = new Path();
        // The triangle's base lies on the rectangle's top edge and its apex is at y = 0; with
        // offset 0, width 40 and height 20, the base runs from (0,20) to (40,20) and the apex is
        // at (20,0).
        path.moveTo(arrowOffset, arrowHeight);
        path.lineTo(arrowOffset + arrowWidth, arrowHeight);
        path.lineTo(arrowOffset + arrowWidth / 2, 0);
        path.close();
        canvas.drawPath(path, paint);

        if (shadowRadius > 0) {
            // OUTER blur draws only outside the shape's outline, so the shadow does not tint the
            // body, and this second rect is also inset by shadowRadius on the left and top.
            paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
            paint.setColor(shadowColor);
            rect = new RectF(shadowRadius, arrowHeight + shadowRadius,
                    getMeasuredWidth() - shadowRadius, getMeasuredHeight() - shadowRadius);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // Children are drawn last, on top of the background and arrow.
        super.dispatchDraw(canvas);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // All three generateLayoutParams variants produce MarginLayoutParams so that the casts in
        // onMeasure and onLayout hold.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

}
