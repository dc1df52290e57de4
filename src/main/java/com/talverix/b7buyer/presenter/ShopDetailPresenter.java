/*
 * Runs a shop's home page on a ProductApi model: shop header data, a paged goods list, cart count
 * and the buyer's collect state. reload calls loadShopInfo with flag 0, whose callback fills the
 * header and then requests goods from the inherited offset; goodsCallback hides the progress and
 * adds each page's size to offset, and load-more reuses that offset. Collecting or uncollecting
 * the shop calls loadShopInfo with flag 1, which refreshes only the like count and collect state.
 * Adding a row to the cart first fetches its goods and specs into the popup, whose buy action
 * posts the cart entry and raises cartCount.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.ProductApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ShopDetailInfoActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class ShopDetailPresenter extends BasePresenter<ShopDetailInfoActivity,ProductApi> {
    private AddToCartPopup ratingView;
    /**
     * Null until a count arrives, either from fetchCount on resume or from the first add to cart.
     */
    private Integer cartCount;
    /**
     * Mirrors is_buyer_like from the last shop info reply and decides whether the collect icon
     * removes or adds the like.
     */
    private boolean isCollected =false;
    public ShopDetailPresenter(ShopDetailInfoActivity shopDetailInfoActivity) {
        super(shopDetailInfoActivity);
        // The model must exist before `reload`, because loading shop info uses it.
        initModel();
        setListeners();
        reload();
    }


    @Override
    public void onPageResume(){
        super.onPageResume();
        // The cart count is fetched on every onPageResume, after the base onPageResume.
        getModel().fetchCount(cartCountCallback);
    }


    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener =
            new RefreshRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Requests the next goods page from the current offset, which goodsCallback
                    // advanced after each earlier page.
                    int shopID = getView().shopId;
                    getModel().listGoodsByCategory(shopID,offset,goodsCallback);
                }
            };

    private View.OnClickListener shopInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int shopID = getView().shopId;
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/shopInfo").withInt("mShopID",shopID).navigation();
        }
    };
    private View.OnClickListener seekGoodsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int shopID = getView().shopId;
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/seek_goods").withInt("mShopId",shopID).navigation();
        }
    };
    private View.OnClickListener cartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while AppSession.isFlagN() is false and sets it first, so repeated taps
            // are ignored until that flag is cleared again.
            if (!AppSession.isFlagN()){
                AppSession.setFlagN(true);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/shopCart").navigation();
            }
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            getView().addGoodsToCart(position);
        }
    };

    @Override
    String pageTitle() {
        return "档口主页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "档口编号=" +getView().shopId;
    }

    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same AppSession flag guard as the cart icon, so a burst of taps starts at
            // most one request while the flag stays set.
            if (!AppSession.isFlagN()){
                AppSession.setFlagN(true);
                int shopID = getView().shopId;
                if (isCollected){//已收藏
                    //取消收藏
                    getModel().removeShopLike(shopID,cancelCollectCallback);
                }else {
                    getModel().addShopLike(shopID,collectCallback);
                }
            }
        }
    };
    private AddToCartPopup.OnBuyListener ratingListener = new AddToCartPopup.OnBuyListener() {
        @Override
        public void onBuy(int goodsId, int quantity) {

            int shopId = getView().shopId;
            // The array order is fixed: shop id, then goodsId, then quantity.
            getModel().addCart(addCartCallback,new int[]{shopId,goodsId,quantity});
        }
    };

    @Override
    protected void bindItem(Object item, HasView holder) {
        ((ShopDetailInfoActivity.GoodsViewHolder)holder).addCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when a market id other than 0 is set in AppSession does the tap fetch goods
                // and specs; otherwise it does nothing.
                if (AppSession.getMarketIid()!=0){//有市场

                    Goods goods = (Goods) item;
                    int goods_iid = goods.getGoodsIid();
                    int attr_id = goods.getSpuIid();

                    // The goods' spu id is sent with the shop id; buyCallback then hands the reply
                    // to the view through bindShopData.
                    getModel().fetchGoodsAndSpecs(getView().shopId,attr_id,buyCallback);
                }
            }
        });
    }

    private Callback<Integer, Object> addCartCallback = new Callback<Integer, Object>() {
        @Override
        public void onResult(Integer result, Object extra) {
            getView().onCartCountChanged(result);//add number

            // the cart count may not have been loaded yet
            cartCount = (cartCount == null ? 0 : cartCount) + result;
            getView().setCartCount(cartCount);
        }

        @Override
        public void onError(JsonObject m) {

        }
    };
    private Callback<JsonObject,Integer> shopInfoCallback = new Callback<JsonObject,Integer>() {
        @Override
        public void onResult(JsonObject result,Integer flag) {
            String careCount = result.getString("like_amount");//收藏量
            getView().setCareCount(careCount);
            int is_buyer_like = result.getInt("is_buyer_like");//是否关注过
            getView().setCollectState(is_buyer_like);
            // Only is_buyer_like equal to 1 counts as collected; any other value leaves the
            // collect action as add.
            isCollected = is_buyer_like==1;

            // A nonzero flag is the light refresh after a collect change, so progress is hidden
            // here; flag 0 leaves it showing until goodsCallback or an error hides it.
            if (flag !=0){
                getView().hideProgress();
            }else {
                int style_tag = result.getInt("style_tag");
                getView().setRestVisibility(style_tag);
                String imageUrl = AppUtils.prefixBaseUrl(result.getString("image_url"));
                getView().loadShopIcon(imageUrl);
                String shop_name = result.getString("shop_name");
                getView().setShopName(shop_name);
                String month_sale_amount = result.getString("month_sale_amount");
                getView().setMonthSale(month_sale_amount);

                // The cast makes the division floating point: a score of 45 gives 4.5, where
                // integer division would give 4.
                float rating  = (float) result.getInt("score")/10;
                getView().setRating(rating);

                String shop_desc = result.getString("shop_desc");
                getView().setIntroduce(shop_desc);//介绍

                int shopID = getView().shopId;
                // The first goods page is requested only after the header data is in, using the
                // current offset.
                getModel().listGoodsByCategory(shopID,offset,goodsCallback);
            }
        }


        @Override
        public void onError(JsonObject m) {
            getView().hideProgress();
        }
    };

    private Callback<List<Goods>, Integer> goodsCallback = new Callback<List<Goods>, Integer>() {
        @Override
        public void onResult(List<Goods> result, Integer t) {
            getView().hideProgress();
            // offset 0 means a first page, which replaces the adapter data and updates the empty
            // state; later pages are appended.
            if (offset ==0)
            {
                getView().getGoodsAdapter().setGoods(result);//设置商品数据
                getView().updateEmptyState(result);
            }else
                getView().getGoodsAdapter().appendGoods(result);

            // Example: pages of 20 and 7 goods leave offset at 27 for the next load-more.
            offset +=result.size();
        }

        @Override
        public void onError(JsonObject m) {
            getView().hideProgress();
        }
    };
    private Callback<Integer, Integer> cartCountCallback = new Callback<Integer, Integer>() {
        @Override
        public void onResult(Integer result, Integer extra) {
            // Overwrites any locally summed count with the server value.
            cartCount = result;
            getView().setCartCount(result);
        }

        @Override
        public void onError(JsonObject m) {

        }
    };

    private Callback<JsonObject,Integer> cancelCollectCallback  = new Callback<JsonObject, Integer>() {
        @Override
        public void onResult(JsonObject result, Integer t) {
            getView().showError(getView().getString(R.string.cancel_shop_collect));
            // Flag 1 re-reads only the like count and collect state, so isCollected changes to
            // match the server after the removal.
            loadShopInfo(1);
        }

        @Override
        public void onError(JsonObject m) {

        }
    };
    private Callback<JsonObject,Integer> collectCallback  = new Callback<JsonObject, Integer>() {
        @Override
        public void onResult(JsonObject result, Integer t) {
            getView().showError(getView().getString(R.string.collect_shop_success));
            // Same light refresh as after uncollecting, turning isCollected true when the server
            // reports the like.
            loadShopInfo(1);
        }

        @Override
        public void onError(JsonObject m) {

        }
    };
    private Callback<JsonObject,JsonArray> buyCallback = new Callback<JsonObject, JsonArray>() {
        @Override
        public void onResult(JsonObject result, JsonArray t) {

            getView().bindShopData(result,t);
        }

        @Override
        public void onError(JsonObject m) {

        }
    };


    @Override
    public void setListeners() {
        getView().collectIcon.setOnClickListener(collectClickListener);
        getView().getGoodsAdapter().setItemClickListener(itemClickListener);
        getView().cartIcon.setOnClickListener(cartClickListener);
        getView().secondSearchLayout.setOnClickListener(seekGoodsClickListener);
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().headerBottomLayout.setOnClickListener(shopInfoClickListener);
        getView().addToCartPopup.setOnBuyListener(ratingListener);

    }

    @Override
    public void reload() {
        // Flag 0 takes the full path: header fields, then a goods request from the current offset.
        loadShopInfo(0);
    }

    @Override
    public void initModel() {
            setModel(new ProductApi(getView()));
    }


    private void loadShopInfo(int flag){
        // Progress shown here is hidden by the callback for flag 1, by goodsCallback for flag 0,
        // or by onError.
        getView().showProgress();
        int shopID = getView().shopId;
        // Shop id and flag travel together in one Object array, in that order.
        getModel().getShopInfo(shopInfoCallback,new Object[]{shopID,flag});
    }



    @Override
    protected void goBack(View v) {

        // When the page was opened from the splash flow, the main route is opened first; the
        // activity is finished either way.
        if (getView().isFromSplash){
            //手动跳转到主页
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").navigation();
        }
        getView().finish();
    }


}
