/*
 * Shows a vertical, load-more list of shops: onCreate builds a ShopsPresenter and a ShopAdapter,
 * wires the adapter into a RefreshRecyclerView and asks the presenter to load shops. The shared
 * shops list is the adapter's only data source; setShops replaces it and appendShops grows it, and
 * both then call refreshData on the list view. Reaching the end of the list calls
 * presenter.refresh, a tap on the search bar calls presenter.openSearch, and a tap on a row passes
 * that row's ShopItem to presenter.openShopDetail behind a session-wide click lock. Page entry and
 * exit are logged in onResume and onStop.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.ShopsPresenter;
import com.talverix.b7buyer.model.ShopItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.StringUtils;

import java.util.List;

/**
 * 类的作用:店铺列表信息
 */

@Route(path = "/app/shoplist")
public class ShopsActivity extends BaseActivity{

    private RefreshRecyclerView recyclerView;
    private ShopAdapter adapter;
    private ShopsPresenter presenter;

    private View secondSearchLayout;
    /**
     * Read by the adapter on every bind and count; it is null until setShops assigns it, and the
     * adapter reports zero rows while StringUtils.isEmpty reports it empty.
     */
    public List<ShopItem> shops;

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (presenter != null) {
                presenter.openSearch();
            }
        }
    };

    /**
     * Rejects positions outside the shops list, including the -1 that getAdapterPosition returns
     * for a row no longer in the adapter. It sets the AppSession click lock before opening detail
     * and never clears it itself, so later taps are ignored until other code releases the lock.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View parentView, int position) {
            if (position < shops.size() && position >= 0) {
                if (!AppSession.isClickLocked()) { //防止连续点击多次进入
                    AppSession.setClickLocked(true);
                    presenter.openShopDetail(shops.get(position));
                }
            }
        }
    };
    /**
     * Fires at the end of the list and asks the presenter for more through refresh; appendShops
     * then marks the list as having no more data when it receives an empty batch.
     */
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                presenter.refresh();
            }
        }
    };

    public ShopAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shops);
        super.onCreate(savedInstanceState);
        // initData creates the presenter and adapter, initViews hands the adapter to the list,
        // and loadShops loads through the presenter, so this order must be kept.
        initData();
        initViews();
        loadShops();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the exit event in onStop, so each resume and stop cycle logs one enter and
        // one exit under the same page label.
        presenter.logPageEvent(this, "档口列表页", "", "", "进入页面");  //数据分析
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.logPageEvent(this, "档口列表页", "", "", "退出页面");  //数据分析
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String msg) {

    }

    private void initData() {
        presenter = new ShopsPresenter(this);
        adapter = new ShopAdapter();
        // pageName is inherited from BaseActivity and is set here as this page's identifier.
        pageName = "shop_list";
    }

    private void initViews() {
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        secondSearchLayout = findViewById(R.id.rl_second_search);

        recyclerView.setLoadMoreEnable(true);
        recyclerView.setOnMeasure(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));  //竖滚动条
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(loadMoreListener);

        secondSearchLayout.setOnClickListener(searchClickListener);
        adapter.setClickListener(itemClickListener);
    }

    /**
     * 店铺适配器
     */
    public class ShopAdapter extends RecyclerView.Adapter {
        /**
         * Set once from initViews; each row's click handler reads it at click time, so while it is
         * null taps do nothing.
         */
        private ItemClickListener clickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ShopViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public ShopViewHolder createItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ShopsActivity.this).inflate(R.layout.list_item_shop, null);
            return new ShopViewHolder(itemView);
        }

        public void bindItem(final ShopViewHolder holder, int position) {
            // Positions outside the current list leave the recycled row untouched, still showing
            // whatever it last bound.
            if (position >= 0 && position <= shops.size() - 1) {
                ShopItem item = shops.get(position);
                String imgUrl = item.getImageUrl();

                holder.nameText.setText(item.getShopName());

                String shopDesc = item.getShopDesc();
                if (StringUtils.isEmpty(shopDesc)) {
                    shopDesc = "暂无简介";
                }
                holder.contentText.setText(shopDesc);

                String likeAmountStr = String.format("%s", "关注"+item.getLikeAmountValue());
                holder.careCountText.setText(likeAmountStr);

                // The raw score is divided by ten before rounding, so a score of 45 becomes 4.5;
                // if AppUtils.roundPrice leaves that value as it is, Math.round gives 5 stars,
                // while 44 gives 4.4 and 4 stars.
                float score = item.getScore() / 10f;
                float scoreRoundPrice = AppUtils.roundPrice(score);
                int starNum = Math.round(scoreRoundPrice);  // 四舍五入
                holder.ratingBar.setStar(starNum);

                Picasso.with(ShopsActivity.this)
                        .load(AppUtils.replaceImageSize(imgUrl, 200.0F, 200.0F, 1)) //固定大小
                        .placeholder(R.mipmap.pic_product_detail_normal)
                        .error(R.mipmap.pic_product_detail_normal)
                        .into(holder.shopImage);

                int styleTag = item.getStyleTag();  //显示 休息 标志
                // Only 1 hides and 0 shows the rest label; any other value keeps the visibility
                // the recycled row already had.
                if (styleTag == 1) { //是否休息
                    holder.restText.setVisibility(View.INVISIBLE);
                } else if(styleTag == 0) {// 是休息
                    holder.restText.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The position is read when the tap happens rather than captured at
                            // bind time, so it stays correct after rows move; it is -1 if the row
                            // has left the adapter.
                            clickListener.onItemClick(v, holder.getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(shops)? 0: shops.size();
        }

        private void setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
        }

        public void setShops(List<ShopItem> list) {
            // Keeps the caller's list object itself, so later batches from appendShops are added
            // into that same list.
            shops = list;
            recyclerView.refreshData();
        }

        public void appendShops(List<ShopItem> list) {
            //没有加载更多
            if (list == null || list.size() == 0) {
                recyclerView.setNoMoreData();  //无更多数据
                return;
            }
            // With no list set yet the new batch is dropped, though the view is still refreshed.
            if(shops != null){
                shops.addAll(list);
            }
            recyclerView.refreshData();
        }

    }

    private class ShopViewHolder extends RecyclerView.ViewHolder {
        private XCRoundRectImageView shopImage;
        private TextView nameText;
        private MyRatingBar ratingBar;
        private TextView careCountText;
        private TextView contentText;
        private TextView restText;

        private ShopViewHolder(View view) {
            super(view);
            shopImage = (XCRoundRectImageView) view.findViewById(R.id.iv_shop_list);
            nameText = (TextView) view.findViewById(R.id.tv_shop_name);
            ratingBar = (MyRatingBar) view.findViewById(R.id.rating_bar);
            careCountText = (TextView) view.findViewById(R.id.tv_care_count);
            contentText = (TextView) view.findViewById(R.id.tv_shop_content);
            restText = (TextView) view.findViewById(R.id.tv_shop_rest);
            // Every row's rest label takes the size held in AppSession.restTextSize, applied once
            // when the holder is created.
            restText.setTextSize(AppSession.restTextSize);
        }
    }
    /**
     * 加载商店数据
     */
    private void loadShops() {
        presenter.loadShops();
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
