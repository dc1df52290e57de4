/*
 * A ViewFlipper that cycles a list of views with marquee in and out animations, switching every 3
 * s. setViews installs the views and starts flipping. Each view's click reports its index and view
 * to the item click listener, which can be set at any time because it is read at click time.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.talverix.b7buyer.R;

import java.util.ArrayList;
import java.util.List;

public class UPMarqueeView extends ViewFlipper {
    private boolean customDurationSet = false; // 动态设置标志
    private int flipInterval = 3000;// 默认3s
    private int animDuration = 800; // 默认0.8s
    List<View> views = new ArrayList<>();

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context, attrs, 0);
    }

    /**
     * 初始化入场退场动画
     */
    private void initAnimations(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        setFlipInterval(flipInterval);
        // The in and out animations are loaded from the anim_marquee_in and anim_marquee_out
        // resources.
        Animation inAnim = AnimationUtils.loadAnimation(this.context, R.animator.anim_marquee_in);

        if (customDurationSet) {
            inAnim.setDuration(animDuration);
        }
        setInAnimation(inAnim);

        Animation outAnim = AnimationUtils.loadAnimation(this.context, R.animator.anim_marquee_out);
        if (customDurationSet) {
            outAnim.setDuration(animDuration);
        }
        setOutAnimation(outAnim);
    }

    public void setViews(final List<View> views) {
        // Null or empty input is ignored, and the previous children stay.
        if (views == null || views.size() == 0) {
            return;
        }
        this.views = views;
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            // The listener reads views.get(index) from the list passed in here, so the index
            // matches that list.
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, views.get(index));
                    }
                }
            });
            // A view can have only one parent, so it is detached first; this removes every child
            // of the old parent, not just this view.
            ViewGroup parent = (ViewGroup) views.get(i).getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            addView(views.get(i));
        }
        // Flipping starts even with a single view; updateFlipping stops it in that case.
        if (!isFlipping()) {
            startFlipping();
        }
    }

    public void updateFlipping() {
        // Flips only when there is more than one view.
        if (views.size() > 1) {
            startFlipping();
        } else {
            stopFlipping();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private Context context;
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
