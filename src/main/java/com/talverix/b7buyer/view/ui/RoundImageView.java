/*
 * Sizes an ImageView as a square so that totalCount images plus the spacing between them fill the
 * width of its LinearLayout parent. When the round attribute is set and the drawable is a
 * BitmapDrawable, onDraw copies the bitmap with rounded corners through roundBitmap and stretches
 * it over the whole view; otherwise ImageView draws as usual.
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talverix.b7buyer.R;
import com.talverix.b7core.StringUtils;

/**
 * Function: 圆角图片渲染控件，xml属性：圆角半径、屏幕展示的图片数量
 */
public class RoundImageView extends ImageView {

    private int spacingDp = 5;  // 相邻图片之间间隙
    /**
     * Field initializers run after the ImageView constructor, so getContext already returns the
     * context here.
     */
    private int spacingPx = new StringUtils().dp2px(this.getContext(), spacingDp);

    private int cornerRadius;
    private int totalCount; // 每行展示的图片总数量
    private boolean roundEnabled;
    private Paint paint;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 自定义的xml属性
        readAttributes(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Attributes are read by index in the styleable: 0 is the corner radius in dp (default 6),
        // 1 is the image count (default 2) and 2 is the round flag (default false).
        cornerRadius = array.getInteger(0, 6);
        cornerRadius = new StringUtils().dp2px(this.getContext(), cornerRadius);

        totalCount = array.getInteger(1, 2);
        roundEnabled = array.getBoolean(2, false);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LinearLayout parent = (LinearLayout)this.getParent();
        int containerWidth = parent.getMeasuredWidth();
        // The parent must be a LinearLayout and totalCount must be at least 1. Example: a 1000 px
        // parent, spacingPx 10 and totalCount 2 give (1000 - 10) / 2 = 495 px in both directions.
        this.setMeasuredDimension(
                (containerWidth - (totalCount - 1) * spacingPx) / totalCount,
                (containerWidth - (totalCount - 1) * spacingPx) / totalCount);
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Does not request a new layout, so the count applies at the next measure.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundEnabled) {
            Drawable drawable = getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // 原始资源
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                // The radius is in bitmap pixels and the result is then scaled to the view, so the
                // visible corner grows or shrinks with the view-to-bitmap ratio.
                Bitmap round = roundBitmap(bmp, cornerRadius);

                Rect rectSrc = new Rect(0, 0, round.getWidth(), round.getHeight());
                // The destination is the whole view, so scaleType and padding do not affect the
                // rounded path.
                Rect rectDest = new Rect(0, 0, this.getWidth(), this.getHeight());
                // reset clears the SRC_IN mode that roundBitmap left on the shared paint, which
                // would otherwise apply to this draw.
                paint.reset();

                canvas.drawBitmap(round, rectSrc, rectDest, paint);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(
                        0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
            else {
                super.onDraw(canvas);
            }
        }
        else {
            super.onDraw(canvas);
        }
    }

    // 圆角处理
    private Bitmap roundBitmap(Bitmap bitmap, int pixels) {

        // The output starts fully transparent and only pixels inside the rounded rectangle become
        // opaque. SRC_IN then keeps the source bitmap only where those pixels are.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // 目标区域
        final Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectf = new RectF(rectSrc);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters, since SRC_IN takes colour from the bitmap and
        // coverage from the rectangle.
        paint.setColor(0xff424242);

        bitmap.getWidth();
        canvas.drawRoundRect(rectf, pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rectSrc, rectSrc, paint);

        return output;
    }

}
