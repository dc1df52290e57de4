/*
 * Supplies the selected and normal dot drawables for c_2 from two drawable resource ids. When the
 * size is above zero, each drawable is drawn at its intrinsic size into a bitmap, and that bitmap
 * is rescaled to size by size. Otherwise the resource drawable is returned as loaded. The
 * three-argument constructor takes its size from com.jude.rollviewpager.c_2.a(context, 32).
 */
package com.jude.rollviewpager.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

/**
 * Indicator that shows drawable resources, optionally scaled to a square size.
 */
public class b_2 extends c_2 {

    private int a;
    private int b;
    private int c;

    public b_2(Context context, @DrawableRes int selectedResId, @DrawableRes int normalResId) {
        this(context, selectedResId, normalResId, com.jude.rollviewpager.c_2.a(context, 32));
    }

    /**
     * A size of zero or less turns scaling off in both a() and b().
     */
    public b_2(Context context, @DrawableRes int selectedResId, @DrawableRes int normalResId, int size) {
        super(context);
        this.a = selectedResId;
        this.b = normalResId;
        this.c = size;
    }

    @Override
    public Drawable a() {
        Drawable drawable = getContext().getResources().getDrawable(a);
        return c > 0 ? a(drawable, c, c) : drawable;
    }

    @Override
    public Drawable b() {
        Drawable drawable = getContext().getResources().getDrawable(b);
        return c > 0 ? a(drawable, c, c) : drawable;
    }

    /**
     * Scales each axis by its own factor, so the aspect ratio is not kept: a 64 by 32 drawable
     * scaled to 32 by 32 gets factors 0.5 and 1.0.
     */
    private Drawable a(Drawable sourceDrawable, int newWidth, int newHeight) {
        int w = sourceDrawable.getIntrinsicWidth();
        int h = sourceDrawable.getIntrinsicHeight();
        Bitmap oldbmp = a(sourceDrawable); // drawable转换成bitmap
        Matrix matrix = new Matrix(); // 创建操作图片用的Matrix对象
        float scaleWidth = ((float) newWidth) / w; // 计算缩放比例
        float scaleHeight = ((float) newHeight / h);
        matrix.postScale(scaleWidth, scaleHeight); // 设置缩放比例
        Bitmap newBitmap = Bitmap.createBitmap(oldbmp, 0, 0, w, h, matrix, true); // 建立新的bitmap，其内容是对原bitmap的缩放后的图
        return new BitmapDrawable(null, newBitmap);
    }

    /**
     * Draws the drawable at its intrinsic bounds onto a new bitmap. ARGB_8888 keeps alpha for any
     * drawable not reported OPAQUE, while opaque ones use the smaller RGB_565.
     */
    private Bitmap a(Drawable sourceDrawable) {
        int width = sourceDrawable.getIntrinsicWidth();
        int height = sourceDrawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                sourceDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        sourceDrawable.setBounds(0, 0, width, height);
        sourceDrawable.draw(canvas);
        return bitmap;
    }
}
