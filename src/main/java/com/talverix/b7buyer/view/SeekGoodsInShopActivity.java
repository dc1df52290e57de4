/*
 * Shows the goods of one shop in a vertically scrolling, pageable list and hands loading,
 * refreshing, detail opening and spec loading to a SeekGoodsPresenter built with this activity.
 * onCreate restores the saved ids and creates the presenter, adapter and empty list. It then wires
 * the list view and asks the presenter for the first page with an empty keyword. The presenter
 * sends rows back through the public getters and GoodsAdapter.setGoodsList or appendGoods.
 * Load-more, restart, row taps and add buttons call back into the presenter, and it logs page
 * entry on resume and page exit on stop.
 */
package com.talverix.b7buyer.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.SeekGoodsPresenter;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于查找档口下的商品
 */
@Route(path = "/app/seek_goods")
public class SeekGoodsInShopActivity extends BaseActivity {

    private SeekGoodsPresenter presenter;
    private GoodsAdapter goodsAdapter;
    /**
     * The adapter and the click listener both read rows from this list; it starts as an empty list
     * and is replaced by the exact list object handed to setGoodsList.
     */
    public List<Goods> goodsList;
    private RefreshRecyclerView recyclerView;

    /**
     * Filled from the route extra "mShopId" and stays 0 when none is given; after a recreation
     * restoreState overwrites it with the saved "shop_iid".
     */
    @Autowired(name = "mShopId")
    int shopId = 0;
    /**
     * Layout shown when setGoodsList receives a null or empty list.
     */
    private View noResultView;

    public GoodsAdapter getGoodsAdapter() {
        return goodsAdapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getShopId() {
        return shopId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_seek_goods_in_shop);
        super.onCreate(savedInstanceState);
        // Restoring runs before initData and loadGoods, so the first request uses the saved shop
        // id and market id rather than the defaults.
        restoreState(savedInstanceState);
        // initData must come before initViews, which attaches the adapter it creates, and before
        // loadGoods, which needs the presenter.
        initData();
        initViews();
        loadGoods();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entry event carries the shop id; the exit event in onStop carries no detail.
        String activityDetail = "档口编号=" + shopId;
        presenter.logPageEvent(this, "档口内搜索页", "", activityDetail, "进入页面");
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.logPageEvent(this, "档口内搜索页", "", "", "退出页面");
    }

    @Override
    public void onBackPressed() {
        // The back key goes through goBack, so it ends in finish just like any view wired to
        // goBack; goBack never reads the new View passed here.
        goBack(new View(BuyerApplication.getInstance()));
    }

    @Override
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to a stopped page asks the presenter to reload; the null check skips this if
        // onCreate has not yet set the presenter.
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both ids are saved so that restoreState can put them back; the market id lives in
        // AppSession, not in this activity.
        outState.putInt("market_iid", AppSession.getMarketIid());
        outState.putInt("shop_iid", this.shopId);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // getInt returns 0 for an absent key, so a bundle without "shop_iid" resets the shop
            // id to 0.
            this.shopId = savedInstanceState.getInt("shop_iid");
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    private void loadGoods() {
        // The first load passes an empty string as the keyword.
        presenter.loadGoods(this.shopId, "");
    }

    private void initData() {
        presenter = new SeekGoodsPresenter(this);
        goodsAdapter = new GoodsAdapter();
        goodsList = new ArrayList<>();
        this.pageName = "search_inshop";
    }

    private void initViews() {
        noResultView = findViewById(R.id.rl_no_result);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnMeasure(true);
        recyclerView.setLoadMoreEnable(true);
        // loadMoreListener and itemClickListener are field initializers, so they already exist
        // when onCreate reaches this point.
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        recyclerView.setAdapter(goodsAdapter);
        goodsAdapter.setItemClickListener(itemClickListener);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * Works on the activity's goodsList and holds no rows of its own, so setGoodsList and
     * appendGoods change the activity's list and then ask the RefreshRecyclerView to redraw.
     */
    public class GoodsAdapter extends RecyclerView.Adapter {
        private ItemClickListener itemClickListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGoodsViewHolder((GoodsViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsViewHolder(parent, viewType);
        }

        public GoodsViewHolder createGoodsViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout_width and layout_height of
            // item_shop_goods_list are not applied as layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_goods_list, null);
            return new GoodsViewHolder(view);
        }


        public void bindGoodsViewHolder(final GoodsViewHolder holder, int position) {
            // A position outside goodsList leaves the holder as it was last bound.
            if (position < 0 || position > goodsList.size() - 1) return;
            final Goods goods = goodsList.get(position);
            holder.nameText.setText(goods.getGoodsName());
            holder.recommendImage.setVisibility(goods.getRecommendFlag() == 1 ? View.VISIBLE : View.GONE);
            /*********  显示价格、单位、规格 **********/
            String unit = goods.getUnit();
            // Example: price 12.5 and unit "kg" give the RMB string + "12.5" + "/kg". The first
            // span colours the RMB string and "12.5" with color_main, and the second colours "/kg"
            // with text_color_gray3. Without a unit the second span starts and ends at the same
            // index.
            String tempPrice = getString(R.string.RMB) + goods.getPrice().toString();
            String text = tempPrice.concat(!StringUtils.isEmpty(unit) ? "/" + unit : "");
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_main)), 0, tempPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray3)), tempPrice.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(style);

            // The price line is built for every row but is shown only when the price is above 0.
            if (goods.getPrice().isGreaterThan(0)) {
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }

            if (goods.getWholesalePrice().isGreaterThan(0)) {
                holder.discountPriceText.setVisibility(View.VISIBLE);
                // Example: wholesale price 10, unit "kg" and spec "5kg bag" give the wholesale
                // label + RMB string + "10/kg(5kg bag)"; an empty unit or spec drops its part.
                String discountUnit = StringUtils.isEmpty(goods.getUnit()) ? "" : "/" + goods.getUnit();
                String discountSpec = StringUtils.isEmpty(goods.getSpec()) ? "" : "(" + goods.getSpec() + ")";
                discountSpec = discountUnit + discountSpec;
                holder.discountPriceText.setText(getString(R.string.wholesale) + getString(R.string.RMB) + goods.getWholesalePrice().toString() + discountSpec);
            } else {
                holder.discountPriceText.setVisibility(View.GONE);
            }

            holder.videoPlayIcon.setVisibility(StringUtils.isEmpty(goods.getVideoUrl()) ? View.GONE : View.VISIBLE);
            // Requests a 150 by 150 variant of the image URL through AppUtils.replaceImageSize,
            // and shows the same default picture while loading and on failure.
            Picasso.with(SeekGoodsInShopActivity.this)
                    .load(AppUtils.replaceImageSize(goods.getImageUrl(), 150.0f, 150.0f, 1))
                    .placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal)
                    .into(holder.goodsImage);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so later inserts or removals are
                        // taken into account; the listener's bounds check drops anything outside
                        // the list, including RecyclerView.NO_POSITION (-1).
                        itemClickListener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
            int addState = goods.getStockState();
            // Stock state 0 shows the gray add icon and any other value shows the highlighted one;
            // the add button stays clickable in both cases.
            holder.addSymbol.setImageResource(addState == 0 ? R.mipmap.icon_add_icon_add_gray : R.mipmap.btn_high_add);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        // Loads the specs for this row's SPU, starting from its default SKU.
                        presenter.loadSpecs(goods.getSpuIid(), goods.getDefaultSkuIid());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(goodsList) ? 0 : goodsList.size();
        }

        public void setGoodsList(final List<Goods> goodsList) {
            // The caller's list is kept, not copied, so appendGoods later adds into that same
            // object.
            SeekGoodsInShopActivity.this.goodsList = goodsList;
            recyclerView.refreshData();
            noResultView.setVisibility((goodsList == null || goodsList.size() == 0) ? View.VISIBLE : View.GONE);
        }

        public void appendGoods(final List<Goods> goods) {
            // A null or empty page marks the end of paging instead of refreshing the list.
            if (goods == null || goods.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                if (goodsList != null) {
                    goodsList.addAll(goods);
                }
                recyclerView.refreshData();
            }
        }

        private void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        public ImageView goodsImage;
        private TextView nameText;
        private TextView priceText;
        private TextView discountPriceText;
        private ImageView recommendImage;
        public View addButton;
        private ImageView videoPlayIcon;
        private ImageView addSymbol;

        private GoodsViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_list);
            recommendImage = (ImageView) itemView.findViewById(R.id.iv_recommend);
            nameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            discountPriceText = (TextView) itemView.findViewById(R.id.tv_discount_price);
            addButton = itemView.findViewById(R.id.rl_add);
            addSymbol = (ImageView) itemView.findViewById(R.id.iv_add_symbol);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_video_play);
        }
    }

    /**
     * Opens the detail page of the tapped row. The AppSession opening-detail flag is set before
     * the call, and while it stays set, further taps are ignored, so quick repeated taps open the
     * detail only once.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < goodsList.size() && position >= 0) {
                if (!AppSession.isOpeningDetail()) {
                    AppSession.setOpeningDetail(true);
                    presenter.openGoodsDetail(goodsList.get(position));
                }
            }
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (presenter != null) {
                // Reaching the end of the list hands the next load to presenter.searchKeyword.
                presenter.searchKeyword();
            }
        }
    };
}
