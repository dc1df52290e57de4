/*
 * Draws an animated on/off toggle: a stadium-shaped track whose colour fills in, and a white thumb
 * that slides and stretches between its ends. A tap on a settled switch moves it to a TURNING
 * state and calls the listener. The default listener then calls transitionTo, which sets both
 * progress values to 1 and moves to the final state. onDraw lowers each progress by 0.1 per frame
 * and invalidates until both reach 0, while computeThumbX uses the difference between state and
 * previousState to pick the slide path. onSizeChanged must run before onDraw, since it builds the
 * paths and positions.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchView extends View {

    /**
     * Values are ordered so that state minus previousState encodes the transition, and
     * computeThumbX switches on that difference; for example, OFF straight to ON gives 3.
     */
    public static final int STATE_ON = 4;//开
    public static final int STATE_TURNING_OFF = 3;//正在关
    public static final int STATE_TURNING_ON = 2;//用户点击触发的临时状态 开启时
    public static final int STATE_OFF = 1;//初始关

    public interface OnStateChangedListener {
        void onTurnedOn();
        void onTurnedOff();
    }

    private final Paint paint = new Paint();
    private final Path trackPath = new Path();
    private final Path thumbPath = new Path();
    private final RectF trackRect = new RectF();

    private int state = STATE_OFF;
    /**
     * State before the last change; together with state it selects the thumb path and, in
     * transitionTo, whether the colour animates.
     */
    private int previousState = state;

    private int viewWidth;
    private int viewHeight;

    private float trackLeft;
    private float trackTop;
    private float trackRight;
    private float trackBottom;
    private float trackWidth;
    private float trackHeight;
    private float trackStartX;
    private float trackStartY;
    private float trackEndX;
    private float trackEndY;
    private float thumbSize;
    private float strokeWidth;
    private float thumbOffset;
    private float thumbRadius;

    private float centerX;
    private float centerY;
    private float scaleFactor;
    /**
     * Thumb x offsets for the right end (onPosition), a stop short of it by the stretch amount
     * (midPosition) and the left end (offPosition); partialPosition stays 0 like offPosition.
     */
    private float onPosition;
    private float offPosition;
    private float midPosition;
    private float partialPosition;
    private float thumbY;

    /**
     * Animation progress running from 1 down to 0: colorProgress drives the grey overlay shrinking
     * or growing over the coloured track, and thumbProgress drives the thumb's sliding and
     * stretching.
     */
    private float colorProgress;
    private float thumbProgress;

    /**
     * The default listener completes a tap by moving straight to the final state; replacing it
     * leaves the switch in a TURNING state until setState or setStateDelayed is called.
     */
    private OnStateChangedListener stateListener = new OnStateChangedListener() {
        @Override
        public void onTurnedOn() {
            transitionTo(STATE_ON);
        }

        @Override
        public void onTurnedOff() {
            transitionTo(STATE_OFF);
        }
    };

    private RadialGradient shadowGradient;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // Taps are handled only when the switch is settled and at least one progress value has
        // reached 0; otherwise the event goes straight to View's handling.
        if ((state == STATE_ON || state == STATE_OFF) && colorProgress * thumbProgress == 0) {
            switch (event.getAction()) {
                // Consuming ACTION_DOWN makes the view receive the UP that does the
                // toggle.
                case MotionEvent.ACTION_DOWN:
                    //拦截点击事件，不继续传递
                    return result;
                case MotionEvent.ACTION_CANCEL:
                    // CANCEL ends the gesture without toggling.
                    break;
                case MotionEvent.ACTION_UP:
                    // changeState copies the old state into previousState too, so afterwards
                    // previousState is the settled state and state is the matching TURNING value.
                    previousState = state;
                    if (state == STATE_OFF) {
                        changeState(STATE_TURNING_ON);
                    } else if (state == STATE_ON) {
                        changeState(STATE_TURNING_OFF);
                    }
                    thumbProgress = 1;
                    invalidate();
                    // With the default listener, OFF to TURNING_ON to ON leaves previousState at
                    // TURNING_ON, so transitionTo sets colorProgress to 1 and computeThumbX takes
                    // case 2.
                    if (stateListener != null) {
                        if (state == STATE_TURNING_ON) {
                            stateListener.onTurnedOn();
                        } else if (state == STATE_TURNING_OFF) {
                            stateListener.onTurnedOff();
                        }
                    }
                    break;
            }
        }
        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 65% of the offered width whatever the height spec; for example, 200 px
        // wide gives 130 px.
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        trackStartX = trackStartY = 0;
        trackEndX = viewWidth;
        // The track takes the top 91% of the height, and the remaining strip (thumbY) is how far
        // the shadow sits below the thumb; for 200x130, trackEndY is 118.3 and thumbY is 11.7.
        trackEndY = viewHeight * 0.91f;
        trackWidth = trackEndX - trackStartX;
        trackHeight = trackEndY - trackStartY;
        centerX = (trackEndX + trackStartX) / 2;
        centerY = (trackEndY + trackStartY) / 2;
        thumbY = viewHeight - trackEndY;
        trackLeft = trackTop = 0;
        trackRight = trackBottom = trackEndY;
        thumbSize = trackRight - trackLeft;
        // Worked for a height of 118.3: r is 59.15, thumbRadius 56.19, thumbOffset 11.24 and
        // strokeWidth 5.92, which is the ring left between the thumb and the track edge.
        float r = (trackEndY - trackStartY) / 2;
        thumbRadius = r * 0.95f;
        thumbOffset = thumbRadius * 0.2f;
        strokeWidth = 2 * (r - thumbRadius);

        // For width 200, onPosition is 81.7 (thumb touching the right end) and midPosition is
        // 70.46.
        onPosition = trackWidth - thumbSize;
        midPosition = onPosition - thumbOffset;
        offPosition = 0;
        partialPosition = 0;

        // Shrinks the grey overlay so a strokeWidth rim of track colour stays visible; 1 -
        // 5.92/118.3 is about 0.95.
        scaleFactor = 1f - strokeWidth / trackHeight;
        RectF rectF = new RectF(trackStartX, trackStartY, trackEndY, trackEndY);
        // Two half-circle arcs, the left from 90° and the right from 270°, each sweeping 180°,
        // close into a stadium the full track width.
        trackPath.arcTo(rectF, 90f, 180f);
        rectF.left = trackEndX - trackEndY;
        rectF.right = trackEndX;
        trackPath.arcTo(rectF, 270f, 180f);
        trackPath.close();
        trackRect.left = trackLeft;
        trackRect.right = trackRight;
        trackRect.top = trackTop + strokeWidth / 2;
        trackRect.bottom = trackBottom - strokeWidth / 2;
        // The shadow is a black-to-transparent radial fade centred in the thumb's square, drawn
        // under the thumb at thumbY.
        shadowGradient = new RadialGradient(thumbSize / 2, thumbSize / 2, thumbSize / 2, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // TURNING_OFF still counts as on, so the colour stays orange until transitionTo reaches
        // OFF.
        boolean on = (state == STATE_ON || state == STATE_TURNING_OFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(on ? 0xFFFF6619 : 0xFFBAB9B9);
        canvas.drawPath(trackPath, paint);

        // Each frame consumes 0.1, so an animation started at 1 lasts about ten frames; the
        // clamped values are stored back before they are used.
        float colorProgress = this.colorProgress - 0.1f > 0 ? this.colorProgress - 0.1f : 0;
        float thumbProgress = this.thumbProgress - 0.1f > 0 ? this.thumbProgress - 0.1f : 0;
        //更新进度参数
        this.colorProgress = colorProgress;
        this.thumbProgress = thumbProgress;

        float reversalFactor = 1.0f;
        // When on, the grey overlay shrinks to 0 as colorProgress falls, exposing orange; when
        // off, it grows to scaleFactor. Its pivot moves between the centre and the right thumb's
        // centre (max), so the overlay collapses toward the thumb.
        float scale = scaleFactor * (on ? colorProgress : 1 - colorProgress);
        float max = onPosition + thumbRadius - centerX;
        float translate = max * (on ? (1 - colorProgress) : colorProgress);

        canvas.save();
        canvas.scale(scale, scale, centerX + translate, centerY);
        paint.setColor(0xFFBAB9B9);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        canvas.save();
        float offset = computeThumbX(thumbProgress);

        // During TURNING states the stretch is driven by 1 - thumbProgress, so the thumb lengthens
        // as progress falls; in settled states it shortens back.
        if (state == STATE_TURNING_OFF || state == STATE_TURNING_ON) {
            reversalFactor = 0f;
        }

        // The shadow is drawn offset down by thumbY; translating back up places the white thumb
        // over the track, scaled to 98% around its own centre.
        canvas.translate(offset, thumbY);
        buildThumbPath(reversalFactor != 1.0f ? 1 - thumbProgress : thumbProgress);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(thumbPath, paint);
        paint.setShader(null);

        canvas.translate(0, -thumbY);
        canvas.scale(0.98f, 0.98f, thumbSize / 2, thumbSize / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(thumbPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        paint.setColor(on ? 0xFFFF6619 : 0xFFBFBFBF);
        canvas.drawPath(thumbPath, paint);
        canvas.restore();

        paint.reset();
        // Keeps redrawing until both progress values reach 0.
        if (colorProgress > 0 || thumbProgress > 0) {
            invalidate();
        }
    }


    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // Null is rejected, so a listener is always present to finish or report a tap.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }
        this.stateListener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Jumps straight to the state and leaves the progress values as they are, so no new animation
     * starts.
     */
    public void setState(final boolean on) {
        changeState(on ? STATE_ON : STATE_OFF);
    }

    /**
     * After 300 ms, animates to the state through transitionTo, which also sets progress to 1.
     */
    public void setStateDelayed(final boolean on) {
        final int target = on ? STATE_ON : STATE_OFF;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionTo(target);
            }
        },300);
    }

    /**
     * Returns the thumb's x offset for progress f, which is 1 at the start and 0 at the end. Each
     * case interpolates from a start to an end position: case 3 (OFF to ON) gives 0 at f=1 and
     * onPosition at f=0, and case -2 (TURNING_OFF to OFF) runs from midPosition to 0. Differences
     * that are not listed give 0.
     */
    private float computeThumbX(float f) {
        float offset = 0;
        switch (state - previousState) {
            case 3:
                offset = onPosition - (onPosition - offPosition) * f;
                break;
            case -3:
                offset = offPosition + (onPosition - offPosition) * f;
                break;
            case 2:
                if (state == STATE_ON) {
                    offset = onPosition - (onPosition - partialPosition) * f;
                } else if (state == STATE_ON) {
                    offset = midPosition - (midPosition - offPosition) * f;
                }
                break;
            case 1:
                if (state == STATE_TURNING_ON) {
                    offset = partialPosition - (partialPosition - offPosition) * f;
                } else if (state == STATE_ON) {
                    offset = onPosition - (onPosition - midPosition) * f;
                }
                break;
            case -1:
                if (state == STATE_TURNING_OFF) {
                    offset = midPosition + (onPosition - midPosition) * f;
                } else if (state == STATE_OFF) {
                    offset = offPosition + (partialPosition - offPosition) * f;
                }
                break;
            case -2:
                if (state == STATE_OFF) {
                    offset = offPosition + (midPosition - offPosition) * f;
                } else if (state == STATE_TURNING_ON) {
                    offset = partialPosition + (onPosition - partialPosition) * f;
                }
                break;
            default:
                break;
        }
        return offset - offPosition;
    }

    /**
     * The left half-circle stays fixed while the right one moves right by thumbOffset times f, so
     * f=1 stretches the thumb by thumbOffset and f=0 gives a circle. trackRect keeps the top and
     * bottom set in onSizeChanged.
     */
    private void buildThumbPath(float f) {
        thumbPath.reset();

        trackRect.left = trackLeft + strokeWidth / 2;
        trackRect.right = trackRight - strokeWidth / 2;
        thumbPath.arcTo(trackRect, 90, 180);

        trackRect.left = trackLeft + thumbOffset * f + strokeWidth / 2;
        trackRect.right = trackRight + thumbOffset * f - strokeWidth / 2;
        thumbPath.arcTo(trackRect, 270, 180);

        thumbPath.close();
    }

    private void changeState(int state) {
        previousState = this.state;
        this.state = state;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Only final states are accepted. The colour animation starts only when coming from the
     * opposite side or its TURNING state, so repeating the current state moves only the thumb.
     */
    private synchronized void transitionTo(int newState) {
        if (newState != STATE_ON && newState != STATE_OFF) {
            return;
        }
        if ((newState == STATE_ON && (previousState == STATE_OFF || previousState == STATE_TURNING_ON))
                || (newState == STATE_OFF && (previousState == STATE_ON || previousState == STATE_TURNING_OFF))) {
            colorProgress = 1;
        }
        thumbProgress = 1;
        changeState(newState);
    }
}
