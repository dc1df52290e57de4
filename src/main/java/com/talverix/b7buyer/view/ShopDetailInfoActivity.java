/*
 * Shows one shop as a single scrolling RefreshRecyclerView: row 0 is a header of shop data (icon,
 * name, rating, introduction, care count, month sales, collect and rest icons) and rows 1..n are
 * the goods in goodsList. onCreate restores the saved ids, builds the adapter and an empty goods
 * list, finds the views and hands the header to the adapter, then constructs ShopDetailPresenter
 * with this activity. The public setters, setGoods and appendGoods are how data reaches the
 * screen. goodsList is shared by the activity and GoodsAdapter, and every lookup turns an adapter
 * position p into list index p - 1. The inherited presenter field, when non-null, gets a callback
 * for each bound goods row.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.presenter.ShopDetailPresenter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.umeng.socialize.UMShareAPI;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺详情
 */
@Route(path = "/app/shopDetail")
public class ShopDetailInfoActivity extends BaseActivity {

    /**
     * Created once with the activity; bindShopData fills and shows it, and onCartCountChanged
     * passes new cart counts to it.
     */
    public AddToCartPopup addToCartPopup = new AddToCartPopup(this);


    /**
     * Set from the "shopId" extra on launch; restoreState replaces it with the saved "shop_iid"
     * when the activity is recreated.
     */
    @Autowired(name = "shopId")
    public int shopId;

    private GoodsAdapter goodsAdapter;
    public RefreshRecyclerView recyclerView;
    /**
     * Goods at index i is drawn at adapter position i + 1, because position 0 is the header.
     * setGoods swaps in the caller's list object, and later appendGoods calls add to that same
     * object.
     */
    public List<Goods> goodsList;

    private ImageView restIcon;
    private TextView careCountText;
    private CircleImageView shopIcon;
    private TextView shopNameText;
    private MyRatingBar ratingBar;
    private TextView introduceText;
    private TextView monthSaleText;
    private TextView cartCountText;
    public View headerBottomLayout;
    private TextView emptyView;
    private View parentLayout;

    public ImageView cartIcon;

    public ImageView collectIcon;

    public View secondSearchLayout;

    @Autowired
    public boolean isFromSplash;

    public GoodsAdapter getGoodsAdapter() {
        return goodsAdapter;
    }

    /**
     * initData must run before initViews, because initViews hands the header to goodsAdapter and
     * initData is what creates it. The presenter is created last, after the saved values are
     * back in the fields and every view is found.
     */
    @Override
    @RequiresApi(api = 17)
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shop_info);
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
        initData();
        initViews();
        createPresenter();
    }

    @Override
    public void onBackPressed() {
        // goBack takes a View argument, so a new View on the application context is passed instead
        // of a clicked one.
        goBack(new View(BuyerApplication.getContext()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the Umeng share SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once the activity is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存当前的店铺iid
        outState.putInt("shop_iid", shopId);
        //保存当前的市场iid
        outState.putInt("market_iid", AppSession.getMarketIid());
        // These three keys are the ones restoreState reads back when the activity is recreated.
        outState.putBoolean("is_from_splash", isFromSplash);
    }

    private void restoreState(Bundle savedInstanceState) {
        // Runs only when StringUtils.isEmpty reports a saved Bundle; otherwise the fields keep the
        // values set at launch.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            shopId = savedInstanceState.getInt("shop_iid");
            isFromSplash = savedInstanceState.getBoolean("is_from_splash");
            // The market iid is global AppSession state, not a field here, so it is written back
            // into the session rather than onto the activity.
            AppSession.setMarketIid(savedInstanceState.getInt("market_iid"));
        }
    }

    private void initData() {
        // The list starts empty rather than null, so getItemCount returns 1 and only the header
        // shows until goods arrive.
        goodsAdapter = new GoodsAdapter();
        goodsList = new ArrayList<>();
        pageName = "shop_detail";
    }

    private void initViews() {
        // Header views are looked up on headView; the cart count, empty view, parent layout, list,
        // search layout and cart icon come from the activity layout itself.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_shop_detail_info, null);
        restIcon = (ImageView) headView.findViewById(R.id.iv_shop_rest);
        careCountText = (TextView) headView.findViewById(R.id.tv_care_count);
        shopIcon = (CircleImageView) headView.findViewById(R.id.iv_shop_icon);
        shopNameText = (TextView) headView.findViewById(R.id.tv_shop_name);
        ratingBar = (MyRatingBar) headView.findViewById(R.id.rating_bar);
        introduceText = (TextView) headView.findViewById(R.id.tv_shop_introduce);
        monthSaleText = (TextView) headView.findViewById(R.id.tv_month_sale);
        headerBottomLayout = headView.findViewById(R.id.rl2);
        cartCountText = (TextView) findViewById(R.id.tv_cart_count);
        emptyView = (TextView) findViewById(R.id.tv_null_view);
        parentLayout = findViewById(R.id.rl_parent);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        collectIcon = (ImageView) headView.findViewById(R.id.iv_collect);
        secondSearchLayout = findViewById(R.id.rl_second_search);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);

        // Must happen before setAdapter: setHeaderView switches headerMode so that position 0 gets
        // the header view type.
        goodsAdapter.setHeaderView(headView);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(BuyerApplication.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(goodsAdapter);
    }

    private void createPresenter() {
        // The presenter is given this activity and no reference is kept in this class.
        new ShopDetailPresenter(this);
    }

    public void setCareCount(String careCount) {
        careCountText.setText(careCount);
    }

    public void setCollectState(int isColledt) {
        // Only the value 1 selects the liked icon; 0 and every other value show the plain collect
        // icon.
        collectIcon.setImageResource(1 == isColledt ? R.mipmap.nav_select_like : R.mipmap.icon_collect);
    }

    public void setRestVisibility(int openTag) {
        // An openTag of 0 shows restIcon; any other value hides it.
        int visibility = 0 == openTag ? View.VISIBLE : View.GONE;
        restIcon.setVisibility(visibility);
    }

    public void loadShopIcon(String iconUrl) {
        Picasso.with(this)
                .load(AppUtils.replaceImageSize(iconUrl, 200f, 200f, 1))
                .placeholder(R.mipmap.pic_product_detail_normal)
                .error(R.mipmap.pic_product_detail_normal)
                .into(shopIcon);
    }

    public void setIntroduce(String introduceText) {
        this.introduceText.setText(introduceText);
    }

    public void setRating(float starLevel) {
        // The float level is rounded to a whole star count: 3.5 becomes 4, 3.49 becomes 3.
        int rating = Math.round(starLevel);
        ratingBar.setStar(rating);
    }

    public void setShopName(String shopName) {
        shopNameText.setText(shopName);
    }

    public void setMonthSale(String monthSale) {
        monthSaleText.setText(monthSale);

    }

    public void setCartCount(int cartCount) {
        // Counts above 99 are capped in the text, e.g. 150 shows "99+", 7 shows "7"; a count of 0
        // or less hides the badge.
        cartCountText.setText(cartCount > 99 ? "99+" : cartCount + "");
        cartCountText.setVisibility(cartCount > 0 ? View.VISIBLE : View.GONE);
    }

    public void updateEmptyState(List<Goods> goodsInfoList) {
        // A null list (per StringUtils.isEmpty) or an empty one shows emptyView; any goods hide
        // it.
        int visiBility = (StringUtils.isEmpty(goodsInfoList) || goodsInfoList.isEmpty()) ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(visiBility);
    }

    public void addGoodsToCart(int position) {
        // position is an adapter position, so only 1..goodsList.size() are goods; e.g. position 1
        // opens goodsList[0]. While AppSession.isFlagN() is true the call does nothing, and it is
        // set true here before the goods detail opens.
        if (position <= goodsList.size() && position >= 1) {
            if (!AppSession.isFlagN()){
                AppSession.setFlagN(true);
                Goods goods = goodsList.get(position - 1);
                AppSession.openGoodsDetail(this,goods,false);
            }
        }
    }

    @Override
    public void showError(String errorInfo) {
        AppUtils.showToast(errorInfo, 1500);
    }

    /**
     * Serves a header at position 0, once setHeaderView has run, followed by one row per entry of
     * the activity's goodsList.
     */
    public class GoodsAdapter extends RecyclerView.Adapter {
        /**
         * Stays 0 until setHeaderView sets it to TYPE_HEADER; while 0, getItemViewType never
         * reports a header.
         */
        private int headerMode = 0;
        private View headerView = null;
        private ItemClickListener listener;
        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ITEM = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGoodsViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The header is also wrapped in a GoodsViewHolder, so this cast holds for both view
            // types.
            bindGoodsItem((GoodsViewHolder) viewHolder, i);
        }

        public void setItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        public GoodsViewHolder createGoodsViewHolder(ViewGroup viewGroup, int type) {
            View v;
            if (type == TYPE_HEADER) {
                // The header type always reuses the single header View handed to setHeaderView
                // instead of inflating a new one.
                v = headerView;
            } else {
                v = LayoutInflater.from(BuyerApplication.getContext()).inflate(R.layout.item_shop_goods_list, null);
            }

            return new GoodsViewHolder(v);
        }

        public void bindGoodsItem(final GoodsViewHolder holder, final int position) {
            // The header has no per-row data; its content comes through the activity's setters.
            if (getItemViewType(position)==TYPE_HEADER) return;
            // Converts the adapter position to a list index, skipping positions outside
            // 1..goodsList.size().
            if (position >= 1 && position <= goodsList.size()) {
                Goods goods = goodsList.get(position - 1);

                holder.goodsNameText.setText(goods.getGoodsName());
                holder.recommendImage.setVisibility(goods.getRecommendFlag() == 1 ? View.VISIBLE : View.GONE);
                holder.videoPlayIcon.setVisibility(StringUtils.isEmpty(goods.getVideoUrl()) ? View.GONE : View.VISIBLE);

                String unit = goods.getUnit();
                // With a unit the text reads RMB sign + price + "/" + unit, e.g. "12.5/kg" after
                // the sign; without a unit it ends at the price.
                String price = getString(R.string.RMB) + goods.getPrice().toString() + (StringUtils.isEmpty(unit) ? "" : "/" + unit);
                SpannableString spannableString = new SpannableString(price);
                if (!StringUtils.isEmpty(unit)) {
                    // Splits at the first "/": the part before it gets the first color and "/unit"
                    // the second; without a unit no span is set.
                    spannableString.setSpan(new ForegroundColorSpan(0XFFFF6619), 0, price.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0XFF999999), price.indexOf("/"), price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.priceText.setText(spannableString);
                // The text is set either way, but the price line only shows when the price is
                // above 0.
                if (goods.getPrice().isGreaterThan(0)) {
                    holder.priceText.setVisibility(View.VISIBLE);
                } else {
                    holder.priceText.setVisibility(View.GONE);
                }

                if (goods.getDiscountPrice().isGreaterThan(0)) {
                    holder.discountPriceText.setVisibility(View.VISIBLE);
                    String goodsUnit = StringUtils.isEmpty(goods.getUnit()) ? "" : "/" + goods.getUnit();
                    String goodsSpecUnit = StringUtils.isEmpty(goods.getSpec()) ? "" : goods.getSpec();
                    // Builds the suffix from unit and spec: unit "kg" and spec "5kg" give
                    // "/kg(5kg)", an empty unit with spec "box" gives "(box)", and both empty give
                    // "".
                    String unitPrice = goodsUnit + (StringUtils.isEmpty(goodsSpecUnit) ? "" : "(" + goodsSpecUnit + ")");
                    // Reads as the wholesale label, the RMB sign, the discount price and that
                    // suffix.
                    holder.discountPriceText.setText(getString(R.string.wholesale) + getString(R.string.RMB) + goods.getDiscountPrice().toString() + unitPrice);
                } else {
                    holder.discountPriceText.setVisibility(View.GONE);
                }

                Picasso.with(ShopDetailInfoActivity.this)
                        .load(AppUtils.replaceImageSize(goods.getImageUrl(), 150f, 150f, 1))
                        .placeholder(R.mipmap.pic_product_detail_normal)
                        .error(R.mipmap.pic_product_detail_normal)
                        .into(holder.goodsImage);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position when the click happens, not the one bound here, so it
                        // stays correct if rows shift; it still counts the header, so goods start
                        // at 1.
                        final int pos = holder.getAdapterPosition();
                        if (listener != null) {
                            listener.onItemClick(v, pos);
                        }
                    }
                });

                int addState = goods.getAddState();
                // addState 0 picks the gray add icon; any other value picks the highlighted one.
                int resId = addState == 0 ? R.mipmap.icon_add_icon_add_gray : R.mipmap.btn_high_add;
                holder.addSymbolIcon.setImageResource(resId);

                if (presenter != null) {
                    // Lets the presenter finish binding each goods row once the fields above are
                    // set.
                    presenter.onBindItem(goods, holder);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; a list that StringUtils.isEmpty treats as empty leaves
            // just the header, giving 1.
            return StringUtils.isEmpty(goodsList) ? 1 : goodsList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header only once setHeaderView has set headerMode; every other
            // position is a goods row.
            return (position == 0 && headerMode==TYPE_HEADER) ? TYPE_HEADER : TYPE_ITEM;
        }

        public void setGoods(List<Goods> goodsList) {
            ShopDetailInfoActivity.this.goodsList = goodsList;
            recyclerView.refreshData();
        }

        public void appendGoods(List<Goods> goodsList) {
            // A null or empty batch adds nothing and marks the list as having no more data
            // instead.
            if (goodsList != null && goodsList.size() != 0) {
                ShopDetailInfoActivity.this.goodsList.addAll(goodsList);
                recyclerView.refreshData();
            } else {
                recyclerView.setNoMoreData();
            }
        }

        /**
         * 设置头布局
         *
         * @param headerView 头布局
         */
        private void setHeaderView(View headerView) {
            this.headerView = headerView;
            // Turns header mode on so getItemViewType reports position 0 as TYPE_HEADER.
            headerMode = TYPE_HEADER;
        }
    }

    //主页面的 viewholder类
    public class GoodsViewHolder extends SimpleViewHolder {
        private ImageView goodsImage;
        private ImageView recommendImage;
        private TextView goodsNameText;
        private TextView priceText;
        private TextView discountPriceText;

        public View addCartLayout;

        private ImageView addSymbolIcon;
        private ImageView videoPlayIcon;

        /**
         * Also used for the header view, where the goods-row lookups find whatever the header
         * layout holds under those ids.
         */
        private GoodsViewHolder(View itemView) {
            super(itemView);

            this.goodsImage = (ImageView) itemView.findViewById(R.id.iv_goods_list);
            this.recommendImage = (ImageView) itemView.findViewById(R.id.iv_recommend);
            this.goodsNameText = (TextView) itemView.findViewById(R.id.tv_goods_name);
            this.priceText = (TextView) itemView.findViewById(R.id.tv_price);
            this.discountPriceText = (TextView) itemView.findViewById(R.id.tv_discount_price);

            addCartLayout = itemView.findViewById(R.id.rl_add);
            addSymbolIcon = (ImageView) itemView.findViewById(R.id.iv_add_symbol);

            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_video_play);
        }
    }

    /**
     * Fills and shows the popup anchored at parentLayout; a call while the popup is already
     * showing is ignored, so its data isn't swapped mid-display.
     */
    public void bindShopData(JsonObject goodInfoJson, JsonArray pushData) {
        if (!addToCartPopup.isShowing()) {
            addToCartPopup.setData(pushData, goodInfoJson);
            addToCartPopup.showAt(parentLayout);
        }
    }

    public void onCartCountChanged(Integer cartCount) {
        // Passes the new count on to the popup, which shows or hides it itself.
        if (addToCartPopup != null){
            addToCartPopup.onCartAdded(cartCount);
        }
    }
}
