/*
 * Adds pull-up paging to a RecyclerView. setAdapter wraps the given adapter in a FooterAdapter
 * that appends one footer row while load-more is enabled. A scroll listener calls the
 * OnLoadMoreListener when scrolling stops near the end after an upward drag. The listener, the
 * footer binding and the public notify methods share the loadingMore, noMoreData and
 * loadingFooterShown flags. After each load the caller must call refreshData, setNoMoreData,
 * setNoMoreDataAndSwitch or notifyItemRemovedAt; only these clear loadingMore and let another load
 * start.
 */
package com.talverix.b7buyer.view.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7core.LogUtil;

public class RefreshRecyclerView extends RecyclerView {

    /**
     * Set when a load is triggered and cleared by the public update methods; while it is true,
     * further load triggers are ignored.
     */
    public boolean loadingMore = false;

    private boolean loadMoreEnabled = false;
    private boolean loadingFooterShown = false;
    private boolean noMoreData = false;

    /**
     * Kept so FooterAdapter can install a full-width footer span on grid layouts; it must be set
     * before setAdapter, because the span lookup is installed when the adapter attaches.
     */
    private LayoutManager layoutManager;
    private FooterAdapter wrapperAdapter;
    private OnLoadMoreListener loadMoreListener;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Vertical finger movement between the last two touch events; a negative value means the
     * finger moved up.
     */
    private float lastDeltaY = 0, lastTouchY = 0;

    private boolean includeTopViewHeight = false;
    /**
     * Chooses the footer's no-more-data text; it changes only through setNoMoreDataAndSwitch.
     */
    private boolean switchCategory = false;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRecyclerView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapperAdapter = new FooterAdapter(adapter);
        super.setAdapter(wrapperAdapter);
    }


    @Override
    public void setLayoutManager(LayoutManager manager) {
        layoutManager = manager;
        super.setLayoutManager(manager);
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (getAdapter() == null || getLayoutManager() == null) {
                    return;
                }
                // The cast requires a LinearLayoutManager or a subclass such as GridLayoutManager.
                int lastVisibleItem = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                int itemCount = getAdapter().getItemCount();
                LogUtil.debug("itemCount=" + itemCount);

                // Only an upward last drag, with content moving toward the end, may trigger
                // loading; an empty list never does.
                if (lastDeltaY >= 0 || itemCount == 0) {
                    return;
                }

                // Proceeds once the last visible position is within four of the last item: with 20
                // items, position 15 passes (19 < 19 is false) while 14 returns (18 < 19).
                if ((lastVisibleItem + 4) < itemCount - 1) {
                    return;
                }
                if (loadingMore || !loadMoreEnabled || isRefreshing()) {
                    return;
                }
                LogUtil.debug("RecycleView 加载更多");
                setLoading();
                noMoreData = false;

                if (loadMoreListener != null) {
                    // The footer is the last wrapper position, so rebinding it shows the progress
                    // view and the loading text.
                    loadingFooterShown = true;
                    getAdapter().notifyItemChanged(itemCount - 1);
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Overwritten on every move, so the listener sees only the direction of the most
                // recent movement.
                lastDeltaY = currentY - lastTouchY;
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = currentY;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(includeTopViewHeight){
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Requires the parent to be a SearchNestedScrollParent; the list is made taller by
            // that parent's top view height.
            height+=((SearchNestedScrollParent)getParent()).getTopViewHeight();
            setMeasuredDimension(width, height);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
    }

    private void setNotLoading() {
        loadingMore = false;
    }

    private void setLoading() {
        loadingMore = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * When true, onMeasure adds the parent's top view height to the measured height.
     */
    public void setOnMeasure(boolean include) {
        includeTopViewHeight = include;
    }

    public void setSwipeToLoadLayout(SwipeToLoadLayout layout) {
        this.swipeToLoadLayout = layout;
    }

    private boolean isRefreshing() {
        return swipeToLoadLayout != null && swipeToLoadLayout.isRefreshing();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        if (getAdapter() == null) {
            return;
        }
        setNotLoading();
        if (loadMoreEnabled) {
            noMoreData = false;
            loadingFooterShown = false;
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 标记没有更多数据 并刷新列表底部
     */
    public void setNoMoreData() {
        if (getAdapter() == null) {
            return;
        }
        setNotLoading();
        if (loadMoreEnabled) {
            noMoreData = true;
        }
        // Rebinds the last row, which is the footer while load-more is enabled, so it shows the
        // no-more-data text instead of the loading views.
        notifyItemChangedAt(getAdapter().getItemCount() - 1);
    }

    public void setNoMoreDataAndSwitch(boolean swit) {
        if (getAdapter() == null) {
            return;
        }
        setNotLoading();
        if (loadMoreEnabled) {
            noMoreData = true;
            // Changes only when load-more is enabled; true swaps the footer text for the prompt to
            // keep pulling up to switch category.
            this.switchCategory = swit;
        }
        notifyItemChangedAt(getAdapter().getItemCount() - 1);
    }

    public void notifyItemChangedAt(int position) {
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
        }
    }

    public void notifyItemRemovedAt(int position) {
        if (getAdapter() == null) {
            return;
        }
        // Removing an item also ends loading and clears both footer flags.
        setNotLoading();
        if (loadMoreEnabled) {
            noMoreData = false;
            loadingFooterShown = false;
        }
        getAdapter().notifyItemRemoved(position);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (getAdapter() != null) {
            getAdapter().notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    private class FooterAdapter extends Adapter<ViewHolder> {

        /**
         * Reserved for the footer; getItemViewType throws if the wrapped adapter returns this view
         * type.
         */
        private final int footerViewType = Integer.MAX_VALUE;
        private Adapter innerAdapter;

        private FooterAdapter(Adapter adapter) {
            innerAdapter = adapter;
        }

        @Override
        public int getItemViewType(int position) {
            int itemType;
            // The last position is the footer only while load-more is enabled, matching the extra
            // row counted in getItemCount.
            if (position == getItemCount() - 1 && loadMoreEnabled) {
                itemType = footerViewType;
            } else {
                if (innerAdapter.getItemViewType(position) == footerViewType) {
                    throw new RuntimeException("adapter中itemType不能为:" + footerViewType);
                }
                itemType = innerAdapter.getItemViewType(position);
            }
            return itemType;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == footerViewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_footer, parent, false);
                return new FooterViewHolder(view);
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        /**
         * 设置加载更多的View占据一行的空间(当使用GridLayoutManager时)
         */
        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                // Every non-footer position gets span 1, replacing any span lookup set on the grid
                // earlier.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == footerViewType ? gridLayoutManager.getSpanCount() :
                                1;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == footerViewType) {
                // The no-data text shows only when noMoreData is set. The progress view and
                // loading text show only after a load has started and while noMoreData is false,
                // so at most one of the two states is visible.
                if (loadMoreEnabled) {
                    ((FooterViewHolder) holder).noDataTextView.setVisibility(
                            noMoreData ? View.VISIBLE : View.GONE);
                    ((FooterViewHolder) holder).noDataTextView.setText(
                            noMoreData && loadMoreEnabled && switchCategory?
                                    "继续上拉切换分类"
                                    :"到底了");
                    ((FooterViewHolder) holder).progressView.setVisibility(
                            !noMoreData && loadingFooterShown ?
                                    View.VISIBLE : View.GONE);
                    ((FooterViewHolder) holder).loadingTextView.setVisibility(
                            !noMoreData && loadingFooterShown ?
                                    View.VISIBLE : View.GONE);
                }
                return;
            }
            innerAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            // An empty inner list yields no rows at all, so no footer appears and the scroll
            // listener's itemCount check blocks loading.
            if (innerAdapter.getItemCount() == 0) {
                return 0;
            }
            return loadMoreEnabled ? 1 + innerAdapter.getItemCount()
                    : innerAdapter.getItemCount();
        }

        private class FooterViewHolder extends ViewHolder {

            private View progressView;
            private View loadingTextView;
            private TextView noDataTextView;

            private FooterViewHolder(View itemView) {
                super(itemView);
                progressView = itemView.findViewById(R.id.progress_loading);
                loadingTextView = itemView.findViewById(R.id.tv_loading);
                noDataTextView = (TextView) itemView.findViewById(R.id.tv_no_data);
            }
        }
    }
}
