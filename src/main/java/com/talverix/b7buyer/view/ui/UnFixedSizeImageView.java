/*
 * An ImageView sized as an equal share of its parent's width, with its height taken from an aspect
 * ratio, that can draw a bitmap image with rounded corners. Attributes read in the two-argument
 * constructor set the corner radius, rounding flag, gap between siblings and ratio. onMeasure uses
 * the gap and ratio, and onDraw uses the radius and flag. Rounding draws the bitmap through a
 * round-rect mask into a new bitmap, then stretches that over the view.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talverix.b7buyer.R;
import com.talverix.b7core.ScreenInfo;
import com.talverix.b7core.UnitConverter;

public class UnFixedSizeImageView extends ImageView {
    private int cornerRadius;
    private boolean roundCorners;
    private Paint paint;
    private int itemSpacing;
    //宽高比
    private float aspectRatio;

    public UnFixedSizeImageView(Context context) {
        super(context);
    }

    public UnFixedSizeImageView(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Attributes are read by index: 0 is the radius in dp (default 6), 2 the rounding flag
        // (false), 3 the sibling gap in dp (5) and 4 the width/height ratio (1.0). Both dp values
        // are converted to pixels.
        this.cornerRadius = a.getInteger(0, 6);
        this.cornerRadius = new UnitConverter().dpToPx(getContext(), cornerRadius);

        roundCorners = a.getBoolean(2, false);

        itemSpacing = a.getInteger(3, 5);
        this.itemSpacing = new UnitConverter().dpToPx(getContext(), itemSpacing);
        //获取宽高比
        aspectRatio = a.getFloat(4, 1.0F);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measured width is read here, so the parent must have its own width measured
        // before this child.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) this.getParent();
        int parentWidth = parent.getMeasuredWidth();
        int count = parent.getChildCount();
        // Splits the parent width evenly between all children after subtracting the gaps: 1000 px,
        // 3 children and a 10 px gap give (1000 - 20) / 3 = 326 px, and a ratio of 1.5 then gives
        // a height of 217.
        int width = (parentWidth - (count - 1) * itemSpacing) / count;

        // size, AA and screen are only logged and do not affect the result.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int AA = new UnitConverter().floatDpToPx(getContext(), 30.0F);

        int screen = ScreenInfo.getScreenSize();

        Log.i("030t", "size=" + size);
        Log.i("030t", "screen=" + screen);
        Log.i("030t", "AA=" + AA);
        // 根据指定的宽高比计算实际高度
        setMeasuredDimension(width, (int) (width / aspectRatio));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //如果需要圆角
        if (roundCorners) {
            Drawable drawable = getDrawable();//获取ImageView的Drawable
            if (drawable instanceof BitmapDrawable) {
                // Only a BitmapDrawable is rounded; any other drawable is drawn normally.
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bm = bd.getBitmap();
                // The rounded copy is made on each draw at the bitmap's own size, so the radius is
                // in bitmap pixels: a 400 px wide bitmap in a 200 px view shows a 12 px radius as
                // 6 px.
                bm = toRoundedBitmap(bm, cornerRadius);

                //左上右下的矩形，用于对图片进行缩放
                Rect localRect1 = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                // The image is stretched to the whole view regardless of scale type. The
                // paint.reset below clears the SRC_IN mode that toRoundedBitmap leaves on the
                // shared paint, which would otherwise clip this draw against the view canvas.
                Rect localRect2 = new Rect(0, 0, getWidth(), getHeight());
                //清空paint中的属性。
                paint.reset();
                //将bitmap画到localRect2这个矩形中去
                canvas.drawBitmap(bm, localRect1, localRect2, paint);
                // The filter is set after drawing, so it only affects later drawing on this
                // canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Draws an opaque rounded rectangle of radius border over a transparent bitmap of the same
     * size, then draws the image with SRC_IN so only pixels inside that shape keep their colour
     * and the corners come out transparent. The shared paint keeps the SRC_IN mode afterwards.
     */
    private Bitmap toRoundedBitmap(Bitmap bitmap, int border) {
        //创建一个和传递进来的bitmap同样大小的bitmap
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        //Rect、RectF矩形
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        //开启抗锯齿
        paint.setAntiAlias(true);
        //设置背景
        canvas.drawARGB(0, 0, 0, 0);
        //设置画出的颜色，没有太大意义
        paint.setColor(color);
        bitmap.getWidth();
        //绘制圆角矩形，
        canvas.drawRoundRect(rectF, border, border,
                paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //只显示图片和paint的原本SRC_IN部分
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
