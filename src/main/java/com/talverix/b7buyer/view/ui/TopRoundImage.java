/*
 * Shows an image with its two top corners cut to a rounded shape. Each onDraw renders the normal
 * ImageView content into an offscreen ARGB bitmap the size of the view, erases the area outside a
 * quarter arc in the top-left and top-right corners, then copies that bitmap to the real canvas.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopRoundImage extends ImageView {
    //图片圆角的x、y方向的半径
    private int cornerRadiusY = com.talverix.b7buyer.util.AppSession.dpToPx(6.0F);
    private int cornerRadiusX = com.talverix.b7buyer.util.AppSession.dpToPx(6.0F);
    private Paint maskPaint;
    private Paint clearPaint;
    public TopRoundImage(Context context) {
        super(context);
        initPaints();
    }

    public TopRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TopRoundImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAntiAlias(true);
        // DST_OUT erases destination pixels wherever this opaque paint draws, leaving them
        // transparent; the white colour itself is never visible.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint = new Paint();
        // Plain paint for copying the finished bitmap with normal source-over blending.
        clearPaint.setXfermode(null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing the image into its own bitmap first means the corner erasing touches only the
        // image's pixels.
        Bitmap maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(maskBitmap);
        super.onDraw(drawCanvas);  //先在内部画布上画图

        drawTopLeftCorner(drawCanvas);
        drawTopRightCorner(drawCanvas);

        canvas.drawBitmap(maskBitmap, 0, 0, clearPaint);  //将内部画布的内容画到原始画布上，画图过程中设置clearPaint过滤器
        maskBitmap.recycle(); //回收Bitmap对象，避免OOM
    }

    /**
     * A closed shape from (0, r) up to the corner and across to (r, 0), then along the arc of the
     * circle in the 2r square, sweeping -90° from its top back toward (0, r); everything between
     * the corner and the arc is cleared.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close(); //封闭
        canvas.drawPath(path, maskPaint);  //path内的区域全部被清除掉，path之外的被保留
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, 0 + cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }

    /**
     * Mirror of the top-left corner: it starts at the top of the circle at (width - r, 0) and
     * sweeps +90° to its right side.
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), 0 + cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);
    }
}
