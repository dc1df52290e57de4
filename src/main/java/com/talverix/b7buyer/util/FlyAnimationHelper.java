/*
 * Flies a shrinking, spinning 100-pixel copy of an image's drawable from a start view to a target
 * view inside a RelativeLayout container, then removes the copy and notifies the listener.
 * setContainer and setTargetView must be called before fly, which reads both. fly converts window
 * positions to container coordinates, builds a quadratic curve and moves the copy along it with a
 * 500 ms ValueAnimator. pathMeasure and position are fields shared by every flight of one helper,
 * so a new fly call replaces the path that a running update listener follows.
 */
package com.talverix.b7buyer.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FlyAnimationHelper {
	
	private Context context;
	private RelativeLayout container;
	private PathMeasure pathMeasure;
	/**
	 * This holds the x and y of the current point on the path and is rewritten on every frame.
	 */
	private float[] position = new float[2];
	private OnAnimationEndListener endListener;
	private View targetView;

	public FlyAnimationHelper(Context context) {
		this.context = context;
	}
	
	public void setContainer(RelativeLayout container) {
		this.container = container;
	}
	
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}
	
	public void setEndListener(OnAnimationEndListener endListener) {
		this.endListener = endListener;
	}
	
	public void fly(ImageView startImage, View startView) {
		// Without a context no view can be created, so the call does nothing.
		if (this.context == null) return;
		
		final ImageView flyImage = new ImageView(context);
		Drawable drawable = startImage.getDrawable();
		flyImage.setImageDrawable(drawable);
		int size = 100;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		// The copy is added without layout rules, so it sits at the container's top-left and its
		// translation equals its position in the container.
		container.addView(flyImage, params);
		int[] containerLoc = new int[2];
		container.getLocationInWindow(containerLoc);
		int[] startLoc = new int[2];
		startView.getLocationInWindow(startLoc);
		int[] endLoc = new int[2];
		this.targetView.getLocationInWindow(endLoc);
		// Subtracting the container's window location puts both ends in container coordinates; the
		// start point sits a fifth of the way into the start view.
		float startX = startLoc[0] - containerLoc[0] + startView.getWidth() / 5;
		float startY = startLoc[1] - containerLoc[1] + startView.getHeight() / 5;
		// This is integer arithmetic, so a target 78 px wide gives an offset of 780 / 39 = 20 px
		// from its left edge; the end point uses the target's top edge.
		float endX = endLoc[0] - containerLoc[0] + this.targetView.getWidth() * 10/39;
		float endY = endLoc[1] - containerLoc[1];
		Path path = new Path();
		path.moveTo(startX, startY);
		// The control point lies left of the midpoint and at startY / 1.6, higher on screen, so
		// the path arcs upward; for example, startY 800 puts it at y 500.
		path.quadTo((startX + endX) / 2.2f, startY / 1.6f, endX, endY);
		pathMeasure = new PathMeasure(path, false);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
		valueAnimator.setDuration(500);
		// The shrink and spin run for 1000 ms, but the copy is removed when the 500 ms path
		// animation ends, so it vanishes about halfway, at scale 0.25 and rotation 180 degrees.
		animateShrinkSpin(flyImage);
		// 匀速线性插值器
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 当前在路径上移动的距离(0 - 路径长度)
				float value = (Float) animation.getAnimatedValue();
				// 利用PathMeasure实时测量路径上的点及其切面的正切值, 适合需要动态计算位置和方向的动画
				pathMeasure.getPosTan(value, position, null);

				// position is already in container coordinates, so it is applied directly as the
				// translation.
				flyImage.setTranslationX(position[0]);
				flyImage.setTranslationY(position[1]);
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            	// onAnimationEnd also runs after a cancel, so the copy is removed either way.
            	if (container != null)
            		container.removeView(flyImage);
            	if (endListener != null) {
                    endListener.onAnimationEnd2();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
		valueAnimator.start();
	}
	
	private void animateShrinkSpin(View view) {
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX",
				new float[] { 1.5f, 0.8f, 0.4f, 0.3f, 0.2f, 0.1f });
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY",
				new float[] { 1.5f, 0.8f, 0.4f, 0.3f, 0.2f, 0.1f });
		ObjectAnimator animatorRotation = ObjectAnimator.ofFloat(view,
				"rotation", new float[] { 0.0f, 360.0f });
		AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(1000);
		animSet.setInterpolator(new LinearInterpolator());	
		animSet.playTogether(animatorX, animatorY, animatorRotation);
		animSet.start();
	}
	
	public interface OnAnimationEndListener {
		void onAnimationEnd2();
	}
	
}
