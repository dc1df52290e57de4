/*
 * Custom view that draws a pinwheel: a circle split into eight equal pie slices with cycling fill
 * colors. onMeasure fixes the square size and the bounding rectangle that onDraw fills, so bounds
 * exists only after a measure pass has run.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LoadingView extends View {

    private int[] colors = {0xFF000000, 0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF};
    private int size;
    private Paint paint;
    private RectF bounds;


    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;
        // Only an EXACTLY spec is honored; AT_MOST and UNSPECIFIED both fall back to 45dp, e.g.
        // 135 px at density 3.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }else {
            width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }else {
            height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        }
        // Keeps the view square on its smaller side: an exact 100x60 spec gives size 30 and a
        // 60x60 view. An odd side loses a pixel, so 45 becomes 44.
        size = Math.min(width,height)/2;
        setMeasuredDimension(size*2,size*2);
        bounds = new RectF(0,0,size*2, size*2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 360/4 is integer division giving 90, then /2.0 gives 45.0 degrees. Eight slices of 45
        // degrees cover the full circle starting at the top (-90), and colors[i%4] cycles the four
        // entries twice.
        float degreesPerStep = 360/colors.length/2.0F;
        for (int i = 0; i < 8; i++) {
            paint.setColor(colors[i%4]);
            canvas.drawArc(bounds,-90+i* degreesPerStep,degreesPerStep,true,paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }
}
