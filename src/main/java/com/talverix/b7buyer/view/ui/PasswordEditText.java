/*
 * Draws a digit-entry field as a bordered row of boxes split by vertical lines, with one filled
 * dot for each typed character in place of the text. The constructor reads sizes and colors from
 * XML attributes, then hides the cursor and background. onDraw recomputes the box width from the
 * current view width, then draws the border, dividers and dots in that order. The dividers reuse
 * the paint color and stroke style that drawBorder leaves set.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.talverix.b7buyer.R;

public class PasswordEditText extends EditText {

    //格子数量
    private int boxCount = 6;
    /**
     * Recomputed on every onDraw from the view width, so it only holds a meaningful value during
     * drawing.
     */
    private int boxWidth;
    private int borderColor = Color.parseColor("#c5c5c5");
    private int borderWidth = 1;
    private int cornerRadius = 0;
    //分隔线颜色
    private int dividerColor = borderColor;
    //分隔线宽度
    private int dividerWidth = 1;
    //黑点颜色
    private int dotColor = Color.parseColor("#333333");
    //黑点半径
    private int dotRadius = 6;
    //画笔
    private Paint paint;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        readAttributes(context, attrs);
        setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackgroundResource(0);

    }

    /**
     * Each dimension falls back to its dp field value converted to pixels when the attribute is
     * absent, except the corner radius, which falls back to 0; the TypedArray is recycled once
     * read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        dividerWidth = (int) ta.getDimension(4, dpToPx(dividerWidth));
        dotRadius = (int) ta.getDimension(1, dpToPx(dotRadius));
        borderWidth = (int)ta.getDimension(6,dpToPx(borderWidth));
        cornerRadius = (int)ta.getDimension(7,0);

        borderColor = ta.getColor(5, borderColor);
        dividerColor = ta.getColor(3, dividerColor);
        dotColor = ta.getColor(2, dotColor);

        ta.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Splits the width left after the dividers evenly: 600px, 6 boxes and 3px dividers give
        // (600 - 15) / 6 = 97px, with the integer remainder dropped.
        boxWidth = (getWidth() - (boxCount - 1) * dividerWidth) / boxCount;
        drawBorder(canvas);
        drawDividers(canvas);
        drawDots(canvas);
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);

        // Insets the rectangle by the stroke width so the stroke stays inside the view bounds.
        RectF rect = new RectF(borderWidth,borderWidth,getWidth()-borderWidth,getHeight()-borderWidth);
        if (cornerRadius == 0){
            canvas.drawRect(rect,paint);
        }else{
            canvas.drawRoundRect(rect,cornerRadius,cornerRadius,paint);
        }
    }

    /**
     * 画格子之间的分隔线
     */
    private void drawDividers(Canvas canvas) {
        for (int i = 0; i < boxCount-1; i++) {
            int startX = dividerWidth * i;
            int stopX = startX + (i + 1) * boxWidth + borderWidth ;
            canvas.drawLine(stopX, 2, stopX, getHeight()-2, paint);
        }
    }

    /**
     * 画出黑点
     */
    private void drawDots(Canvas canvas) {
        int length = getText().length();
        int cy = getHeight() / 2;
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < length; i++) {
            // Centre of box i: with 97px boxes, 3px dividers and a 1px border, i = 1 gives 3 + 97
            // + 48 + 1 = 149.
            int cx = dividerWidth * i + boxWidth * i + boxWidth / 2 + borderWidth ;
            canvas.drawCircle(cx, cy, dotRadius, paint);
        }
    }
}
