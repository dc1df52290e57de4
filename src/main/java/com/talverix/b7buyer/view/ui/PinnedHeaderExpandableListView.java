/*
 * An ExpandableListView that draws a separate header view over its first rows and either pins it
 * at the top or pushes it up as groups scroll. On each layout pass and each scroll event it maps
 * the first visible flat position to a group and a child and asks the adapter for a state; the
 * adapter must implement HeaderAdapter. It then positions, fades and shows or hides the header.
 * The header is never added as a child: it is measured in onMeasure, laid out by hand and drawn in
 * dispatchDraw after the rows. Touches inside the header rectangle are swallowed so the rows under
 * it don't react.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the current group's header pinned at the top while scrolling.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private static final int MAX_ALPHA = 255;
	private HeaderAdapter headerAdapter;
	private View headerView;
	private float downX;
	private float downY;
	private int headerWidth;
	private int headerHeight;
	/**
	 * Set by updateHeaderState and read by touch dispatch and drawing; it keeps its last value
	 * when the adapter has no groups.
	 */
	private boolean headerVisible;
	/**
	 * Last header state seen in onLayout; -1 matches none of the HeaderAdapter constants, so the
	 * first layout with an adapter always lays the header out again.
	 */
	private int lastState = -1;

	public HeaderAdapter getHeaderAdapter() {
		return headerAdapter;
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScrollListener();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrollListener();
	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initScrollListener();
	}

	private void updateHeader() {
		// getExpandableListPosition returns a packed position, and only the group index is taken
		// from it.
		int firstGroupPos = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (headerAdapter != null) {
			headerAdapter.bindGroupHeader(firstGroupPos);
		}
	}

	/**
	 * Full width and wrap-content height are set so onMeasure can size the header; fading edges
	 * are turned off so they don't fade the header drawn over the rows.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		this.headerView.setLayoutParams(new LayoutParams(-1, -2));
		if (this.headerView != null) {
			setFadingEdgeLength(0);
		}
	}

	private void initScrollListener() {
		setOnScrollListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		if (headerVisible) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					// A press inside the header rectangle is consumed, so the list never starts a
					// click or scroll on the row beneath it.
					if (downX <= headerWidth && downY <= headerHeight) {
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					float upX = ev.getX();
					float upY = ev.getY();
					float offsetX = Math.abs(upX - downX);
					float offsetY = Math.abs(upY - downY);
					// A release counts as a header tap only if it lands inside the header and has
					// drifted no more than one header width or height from the press; it then
					// rebinds the header for the first visible group.
					if (upX <= headerWidth && upY <= headerHeight && offsetX <= headerWidth && offsetY <= headerHeight) {
						if (headerView != null) {
							updateHeader();
						}
						return true;
					}
					break;
				default:
					break;
			}
			intercept = super.dispatchTouchEvent(ev);
		} else {
			intercept = super.dispatchTouchEvent(ev);
		}
		return intercept;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast makes implementing HeaderAdapter a precondition; any other adapter throws
		// ClassCastException here.
		headerAdapter = (HeaderAdapter)adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs so headerWidth and headerHeight are ready before
			// onLayout and touch handling use them.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		long flatPos = getExpandableListPosition(getFirstVisiblePosition());
		int firstGroupPos = ExpandableListView.getPackedPositionGroup(flatPos);
		int firstChildPos = ExpandableListView.getPackedPositionChild(flatPos);

		int state = headerAdapter != null ? headerAdapter.getHeaderState(firstGroupPos, firstChildPos) : lastState;

		// On a state change the header is snapped back to the top before updateHeaderState places
		// it again.
		if (headerView != null && headerAdapter != null && state != lastState) {
			lastState = state;
			// 强制重新回到固定
			headerView.layout(0, 0, headerWidth, headerHeight);
		}
		updateHeaderState(firstGroupPos, firstChildPos);
	}

	public void updateHeaderState(int firstGroupPos, int firstChildPos) {
		// The group count comes from the ExpandableListAdapter side of the same adapter object;
		// with no groups the header is left as it was.
		if (headerView != null && headerAdapter != null && ((ExpandableListAdapter)headerAdapter).getGroupCount() != 0) {
			int state = headerAdapter.getHeaderState(firstGroupPos, firstChildPos);
			switch (state) {
				case HeaderAdapter.STATE_HIDDEN:
					headerVisible = false;
					break;
				case HeaderAdapter.STATE_PINNED://固定在顶部
					headerAdapter.configureHeader(headerView, firstGroupPos, firstChildPos, MAX_ALPHA);
					if (headerView.getTop() != 0) {
						headerView.layout(0, 0, headerWidth, headerHeight);
					}
					headerVisible = true;
					break;
				case HeaderAdapter.STATE_PUSHED://跟随View上滚效果
					View firstView = getChildAt(0);
					int bottom = firstView.getBottom();
					int headerHeight = headerView.getHeight();
					int y;
					int alpha;
					// While the first row's bottom is above the header's height, the header slides
					// up and fades. Example: height 100 and bottom 40 give y = -60 and alpha = 40
					// * 255 / 100 = 102; at bottom 0 it is fully off screen and transparent.
					if (bottom < headerHeight) {
						y = (bottom - headerHeight);
						alpha = (headerHeight + y) * MAX_ALPHA / headerHeight;
					} else {
						y = 0;
						alpha = MAX_ALPHA;
					}
					headerAdapter.configureHeader(headerView, firstGroupPos, firstChildPos, alpha);
					if (headerView.getTop() != y) {
						// The bottom edge uses the measured height field, while the local height
						// above is the header's laid-out height.
						headerView.layout(0, y, headerWidth, this.headerHeight + y);
					}
					headerVisible = true;
					break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so it sits on top of them, using the list's drawing time.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The same mapping as onLayout, driven by the scroll callback's first visible item so the
		// header follows scrolling without waiting for a layout.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
		int childPos = ExpandableListView.getPackedPositionChild(flatPos);
		updateHeaderState(groupPos, childPos);
	}

	/**
	 * Contract the list's adapter must also fulfil; getHeaderState returns one of the three
	 * constants.
	 */
	public interface HeaderAdapter {
		int STATE_HIDDEN = 0;  // 头布局隐藏
		int STATE_PINNED = 1;  // 头布局固定
		int STATE_PUSHED = 2;  // 头布局被推

		void bindGroupHeader(int groupPosition);

		/**
		 * alpha runs from 0 to 255: 255 when pinned, or the faded value computed for a pushed
		 * header.
		 */
		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		int getHeaderState(int groupPosition, int childPosition);
	}
}
