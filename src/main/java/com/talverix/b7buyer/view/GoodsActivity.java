/*
 * Shows a two-column, load-more grid of goods for one goods group, with five sort tabs, a
 * cart-count badge and an add-to-cart popup. onCreate restores goodsName, goodsSpuId and the
 * session market id from saved state, then builds the adapter and an empty list, binds the views,
 * and finally constructs a GoodsPresenter with this activity. The public methods are the screen's
 * controls. setData and addData on the adapter replace or extend the shared goods list.
 * clearSortSelection followed by one select*Sort call moves the highlighted tab. setCartCount,
 * showSkuPopup and setLoadState update the cart UI.
 */
package com.talverix.b7buyer.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.presenter.GoodsPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/goodsGroup")
public class GoodsActivity extends BaseActivity {
    /**
     * Filled by the ARouter injector from the extra "mGoodsName", saved under "goods_name", and
     * shown as the screen title in initViews.
     */
    @Autowired
    public String goodsName;

    /**
     * Filled from the extra "mGoodsSpuIid" (0 when the extra is missing) and saved under
     * "goods_spu_iid"; the saved key differs from the launch key.
     */
    @Autowired
    public int goodsSpuId;

    public TextView niceCommentText;

    /**
     * The adapter reads this field directly on every bind and count. Because adapter setData
     * assigns a new reference, a list obtained earlier from getGoodsList stops reflecting what is
     * displayed.
     */
    public List<Goods> goods;
    public TextView priceText;
    public RelativeLayout cartLayout;
    public TextView averageText;
    public TextView saleAmountText;
    public TextView careText;
    public View priceContainer;
    /**
     * Created during field initialization with this activity as its context, so it already exists
     * before onCreate runs and is never reassigned here.
     */
    public AddToCartPopup loadHelper = new AddToCartPopup(this);
    private GoodsActivity.GoodsAdapter adapter;
    private TextView cartCountText;
    private ImageView priceArrow;
    private View averageLayout;
    private View priceLayout;
    private View saleLayout;
    private View careLayout;
    private View niceLayout;
    private RefreshRecyclerView recyclerView;

    public GoodsActivity.GoodsAdapter getAdapter() {
        return adapter;
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public List<Goods> getGoodsList() {
        return goods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so it is already in place when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_goods);
        super.onCreate(savedInstanceState);
        // Order matters: restoreState must run before initViews so the title shows the restored
        // goodsName, and initData must run before initViews so the adapter exists when it is
        // attached. initPresenter comes last, so the presenter is built only after every view
        // field is bound.
        restoreState(savedInstanceState);
        initData();
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        new GoodsPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the three values that restoreState reads back. The keys used here differ from the
     * intent-extra keys that the injector reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("goods_name", goodsName);
        outState.putInt("goods_spu_iid", goodsSpuId);
        outState.putInt("market_iid", AppSession.getMarketIid());
    }

    /**
     * When StringUtils.isEmpty does not report the bundle as empty, the saved values overwrite the
     * injected goodsName and goodsSpuId and reset the session market id. Bundle.getInt returns 0
     * for a missing key.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(savedInstanceState)) {
            goodsSpuId = savedInstanceState.getInt("goods_spu_iid");
            goodsName = savedInstanceState.getString("goods_name");
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    private void initData() {
        adapter = new GoodsAdapter();
        goods = new ArrayList<>();
        // Sets pageName, a field that is not declared in this class.
        pageName = "goods_group";
    }

    private void initViews() {
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        TextView title = (TextView) findViewById(R.id.tv_title);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_cart);
        cartCountText = (TextView) findViewById(R.id.tv_cart_count);

        priceText = (TextView) findViewById(R.id.tv_price);
        priceArrow = (ImageView) findViewById(R.id.iv_price);
        priceContainer = findViewById(R.id.ll_price);
        saleAmountText = (TextView) findViewById(R.id.tv_sale_amount);
        careText = (TextView) findViewById(R.id.tv_care);
        niceCommentText = (TextView) findViewById(R.id.tv_nice_comment);
        averageLayout = findViewById(R.id.ll_average_view);
        priceLayout = findViewById(R.id.ll_price_view);
        saleLayout = findViewById(R.id.ll_sale_view);
        careLayout = findViewById(R.id.ll_care_view);
        niceLayout = findViewById(R.id.ll_nice_view);
        // Average sort starts selected, the same state selectAverageSort restores after
        // clearSortSelection.
        averageText = ((TextView) findViewById(R.id.tv_average));
        averageText.setSelected(true);
        averageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        averageLayout.setVisibility(View.VISIBLE);
        // Two spans in a vertical grid. LinearLayoutManager.VERTICAL is the same constant
        // GridLayoutManager uses because GridLayoutManager extends LinearLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false));
        // Load-more stays enabled until adapter addData receives a null or empty page and calls
        // setNoMoreData.
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setAdapter(adapter);

        title.setText(goodsName);
    }

    @Override
    public void showError(String errorMessage) {
    }

    public void setCartCount(int count) {
        // Counts above 99 are capped in the label. For example, 150 shows "99+" and 7 shows "7".
        // Any count of 0 or below hides the badge altogether.
        cartCountText.setText(count > 99 ? "99+" : "" + count);
        cartCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

    }

    public void showSkuPopup(JsonArray data, JsonObject statusObj) {
        // Data is set only while the popup is not already showing, so a second call during display
        // does not replace the open popup's contents. The popup is anchored to the average-sort
        // label.
        if (StringUtils.isEmpty(loadHelper) || !loadHelper.isShowing()) {
            loadHelper.setData(data, statusObj);
            loadHelper.showAt(averageText);
        }
    }

    /**
     * Forwards a cart-add result state to the popup so it can react. The null check covers
     * loadHelper being cleared, since the field is public.
     */
    public void setLoadState(int state) {
        if (loadHelper != null) {
            loadHelper.onCartAdded(state);
        }
    }

    /**
     * Clears all five sort tabs (not selected, normal weight, indicator hidden) and resets the
     * price arrow. The caller then selects a single tab with selectAverageSort, selectPriceSort,
     * selectSaleAmountSort, selectCareSort or selectNiceSort.
     */
    public void clearSortSelection() {
        averageText.setSelected(false);
        priceText.setSelected(false);
        saleAmountText.setSelected(false);
        careText.setSelected(false);
        niceCommentText.setSelected(false);
        averageLayout.setVisibility(View.INVISIBLE);
        priceLayout.setVisibility(View.INVISIBLE);
        saleLayout.setVisibility(View.INVISIBLE);
        careLayout.setVisibility(View.INVISIBLE);
        niceLayout.setVisibility(View.INVISIBLE);
        averageText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        priceText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        saleAmountText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        careText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        niceCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        priceArrow.setImageResource(R.mipmap.triangle_normal);
    }

    public void selectAverageSort() {
        averageText.setSelected(true);
        averageText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        averageLayout.setVisibility(View.VISIBLE);
    }

    public void selectPriceSort() {
        priceText.setSelected(true);
        priceText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        priceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only sort == 1 shows the up arrow; any other value shows the down arrow. clearSortSelection
     * puts the neutral arrow back.
     */
    public void setPriceArrow(int sort) {
        priceArrow.setImageResource(sort == 1 ? R.mipmap.triangle_up : R.mipmap.triangle_down);
    }

    /**
     * Like the other select*Sort methods, this only turns its own tab on. It relies on a prior
     * clearSortSelection, or the previously chosen tab stays highlighted as well.
     */
    public void selectSaleAmountSort() {
        saleAmountText.setSelected(true);
        saleAmountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        saleLayout.setVisibility(View.VISIBLE);
    }

    public void selectCareSort() {
        careText.setSelected(true);
        careText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        careLayout.setVisibility(View.VISIBLE);
    }

    public void selectNiceSort() {
        niceCommentText.setSelected(true);
        niceCommentText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        niceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Holds no data of its own and reads the outer goods field for every count and bind, so
     * replacing or appending to that field changes what it shows.
     */
    public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {
        private ItemClickListener clickListener;

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the application context and no parent, so the item root's layout_*
            // attributes from XML are not applied.
            return new GoodsViewHolder(View.inflate(BuyerApplication.getAppContext(), R.layout.item_second_goods_search, null));
        }

        @Override
        public void onBindViewHolder(final GoodsViewHolder holder, int position) {
            // Positions outside 0..size-1 leave the holder unbound instead of throwing.
            if (position < 0 || position > goods.size() - 1) {
                return;
            }

            Goods goods_item = goods.get(position);
            String goodsImageUrl = goods_item.getImageUrl();
            // The URL is resized twice: first to 168x183, and then that result is resized again to
            // 250x250 for Picasso on the image load below.
            String imageUrl = AppUtils.replaceImageSize(goodsImageUrl, 168.0F, 183.0F, 1);
            holder.goodsNameText.setText(goods_item.getName());
            holder.shopNameText.setText(goods_item.getShopName());

            // The price view is always made visible; a price that is not greater than 0 is shown
            // as empty text rather than hidden.
            holder.priceText.setVisibility(View.VISIBLE);
            if (goods_item.getPrice().isGreaterThan(0)) {
                String unit = goods_item.getUnit();
                String price = goods_item.getPrice().toString();
                holder.unitText.setText(StringUtils.isEmpty(unit) ? "" : "/" + unit);
                holder.priceText.setText(getString(R.string.RMB) + price);
            } else {
                holder.priceText.setText("");
            }

            Money discountPrice = goods_item.getDiscountPrice();
            holder.discountPriceText.setVisibility(View.VISIBLE);
            if (discountPrice.isGreaterThan(0)) {
                String unit = StringUtils.isEmpty(goods_item.getUnit()) ? "" : "/" + goods_item.getUnit();
                String specName = StringUtils.isEmpty(goods_item.getSpecName()) ? "" : "(" + goods_item.getSpecName() + ")";
                String unitAndSpec = unit + specName;
                // The suffix is the unit prefixed by "/" followed by the spec in parentheses. For
                // example, unit "kg" and spec "5kg box" give "/kg(5kg box)" after the wholesale
                // and currency strings and the discount price. An empty unit or spec drops its
                // part.
                holder.discountPriceText.setText(getString(R.string.wholesale) + getString(R.string.RMB) + goods_item.getDiscountPrice().toString() + unitAndSpec);
            } else {
                holder.discountPriceText.setText("");
            }

            Picasso.with(GoodsActivity.this)
                    .load(AppUtils.replaceImageSize(imageUrl, 250.0F, 250.0F, 1))
                    .placeholder(R.mipmap.pic_product_detail_normal)
                    .error(R.mipmap.pic_product_detail_normal)
                    .into(holder.goodsImage);

            int recommend = goods_item.getRecommend();

            // Only recommend == 1 shows the icon. The play icon appears whenever a video URL is
            // non-empty.
            holder.recommendIcon.setVisibility(recommend == 1 ? View.VISIBLE : View.GONE);
            holder.videoPlayIcon.setVisibility(StringUtils.isEmpty(goods_item.getVideoUrl()) ? View.GONE : View.VISIBLE);
            int count = goods_item.getCartCount();
            // A cart count of 0 uses the gray add icon, and any other value uses the normal one.
            holder.addSymbol.setImageResource(count == 0 ? R.mipmap.icon_add_icon_add_gray2 : R.mipmap.icon_add_2);

            // The presenter's onBindItem runs after the adapter's own binding, so anything it sets
            // on the holder is applied last.
            if (presenter != null) {
                presenter.onBindItem(goods_item, holder);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The position is read when the click happens, not captured at bind time,
                        // so it stays correct after items shift. It is RecyclerView.NO_POSITION
                        // (-1) if the item is no longer in the adapter.
                        clickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return StringUtils.isEmpty(goods) ? 0 : goods.size();
        }

        public void setOnItemClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * This replaces the list reference, so getGoodsList returns the new list afterwards.
         */
        public void setData(List<Goods> data) {
            goods = data;
            recyclerView.refreshData();
        }

        /**
         * A null or empty page is treated as the end of the data and the list is left unchanged.
         * Otherwise the page is appended to the current list and the view refreshes.
         */
        public void addData(List<Goods> data) {
            if (data == null || data.size() == 0) {
                recyclerView.setNoMoreData();
            } else {
                if (goods != null) {
                    goods.addAll(data);
                }
                recyclerView.refreshData();
            }
        }
    }

    /**
     * The holder keeps addLayout and addSymbol public; the remaining views are private, but still
     * reachable from the enclosing activity's adapter.
     */
    public class GoodsViewHolder extends SimpleViewHolder {
        public View addLayout;
        public ImageView addSymbol;

        private ImageView goodsImage;
        private TextView goodsNameText;
        private TextView shopNameText;
        private TextView priceText;
        private TextView discountPriceText;
        private ImageView recommendIcon;
        private ImageView videoPlayIcon;
        private TextView unitText;

        private GoodsViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_search);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            shopNameText = (TextView) itemView.findViewById(R.id.tv_shop_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            discountPriceText = (TextView) itemView.findViewById(R.id.tv_discount_price);
            addLayout = itemView.findViewById(R.id.rl_add);
            addSymbol = (ImageView) itemView.findViewById(R.id.iv_add_symbol);
            recommendIcon = (ImageView) itemView.findViewById(R.id.iv_recommend);
            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_video_play);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
        }

    }
}
