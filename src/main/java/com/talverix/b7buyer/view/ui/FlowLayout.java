/*
 * Lays children out left to right and wraps to a new row when the next child would pass the right
 * edge. onMeasure and onLayout run the same walk over the children, so they must change together.
 * A row's vertical offset is computed from the current child's height, so rows line up only when
 * all children share one height.
 */
package com.talverix.b7buyer.view.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * Function: 标签层叠展示的容器，xml使用
 *          宽指定match_parent或者具体的，高指定wrap_content。
 */
public class FlowLayout extends ViewGroup {

    /**
     * Gap in pixels, added before each child both across and down.
     */
    private static final int gap = 2;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            //测量个子的实际宽高，不带EXACTLY或AT_MOST
            child.measure(0, 0);
        }

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int contentWidth = sizeWidth;
        int contentHeight = sizeHeight;
        int childrenCount = getChildCount();

        //遍历所有子view，计算出一共需要几行
        int layoutPaddingTop = getPaddingTop();
        int layoutPaddingRight = getPaddingLeft();

        int childLeft = layoutPaddingRight;
        // 没有子view时高度取宽度
        int childTop = sizeWidth;
        int line = 0;
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // childLeft and childTop end as the right and bottom edge of the current child.
            // Example at width 100, no padding and three 40x20 children: the first two end at 42
            // and 84 with bottom 22. The third would reach 126, so it moves to row 1 and ends at
            // left 42 and bottom 44, which becomes the content height.
            childLeft = childLeft + childWidth + gap;
            childTop = layoutPaddingTop + line * (childHeight + gap) + childHeight + gap;
            if (childLeft > sizeWidth) {
                line++;
                childLeft = layoutPaddingRight + childWidth + gap;
                childTop = layoutPaddingTop + line * (childHeight + gap) + childHeight + gap;
            }
        }
        contentWidth = sizeWidth;
        contentHeight = childTop;
        //MeasureSpec.EXACTLY，只有高不设置为wrap_content的时候会走这个方法
        int width = resolveSizeAndState(contentWidth, widthMeasureSpec, 0);
        // With wrap_content the height is the computed content height capped by the parent's
        // limit; an exact height wins.
        int height = resolveSizeAndState(contentHeight, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childrenCount = getChildCount();
        int line = 0;
        int layoutPaddingTop = getPaddingTop();
        int layoutPaddingRight = getPaddingLeft();

        int childLeft = layoutPaddingRight;
        int childTop = layoutPaddingTop;

        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            childLeft = childLeft + childWidth + gap;
            childTop = layoutPaddingTop + line * (childHeight + gap) + childHeight + gap;

            if (childLeft > r - l) {
                line++;
                childLeft = layoutPaddingRight + childWidth + gap;
                childTop = layoutPaddingTop + line * (childHeight + gap) + childHeight + gap;
            }
            // child 的参照算法
            child.layout(childLeft - childWidth, childTop - childHeight, childLeft, childTop);
        }

    }
}
