/*
 * Shows a paged goods list for one SPU and sorts it with tabs. The constructor loads the first
 * page with sortType 0. Load-more fetches again from the current offset and appends. A sort tap
 * clears the list, sets sortType and reloads; it is gated by hasLoaded, so further taps are
 * ignored until the current request returns. A row's add button loads specs and shows the SKU
 * popup, and a buy adds to the cart and raises the cart badge by the returned count. onPageResume
 * refetches the cart total from the server.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.ShopApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.GoodsActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

/**
 * 商品组页
 */
public class GoodsPresenter extends BasePresenter<GoodsActivity, ShopApi> {
    /**
     * Sort code sent with the list request: 0 for average, 1 or 2 for the two price directions, 3
     * for nice comments, 4 for care and 5 for sales amount, as set by the tab switch.
     */
    private int sortType = 0;
    /**
     * False until a list request returns, whether it succeeds or fails, and reset to false by each
     * accepted sort tap.
     */
    private boolean hasLoaded = false;

    public GoodsPresenter(GoodsActivity view) {
        super(view);
        initModel();
        setListeners();
        reload();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        loadTotal();
    }

    @Override
    String pageTitle() {
        return "商品组页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "商品SPU编号=" + getView().goodsSpuId + "&商品名称=" + getView().goodsName;
    }

    @Override
    public void initModel() {
        setModel(new ShopApi(getView()));
    }

    private SortTabClickListener sortClickListener = new SortTabClickListener();
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            List<Goods> items = getView().getGoodsList();
            if (position <= items.size() - 1 && position >= 0) {
                Goods selected = items.get(position);
                openDetail(selected);
            }
        }
    };
    private AddToCartPopup.OnBuyListener pageListener = new AddToCartPopup.OnBuyListener() {
        @Override
        public void onBuy(int goodsId, int quantity) {
            if (shopInfo != null) {
                int shopIid = shopInfo.getInt("shop_iid");
                getModel().addCart(countCallback, shopIid, goodsId, quantity);
            }
        }
    };

    /**
     * Shop info from the latest spec load. It stays null until a popup has been shown, and until
     * then buys are ignored.
     */
    private JsonObject shopInfo;

    private Callback countCallback = new Callback<Integer, String>() {
        @Override
        public void onResult(Integer result, String error) {
            getView().setLoadState(result);
            // The returned number is added to the running total, so a badge of 3 plus a returned 2
            // shows 5.
            totalCount += result;
            getView().setCartCount(totalCount);
        }

        @Override
        public void onError(JsonObject error) {
        }
    };
    /**
     * Set from the server by loadTotal on resume, then raised locally by each successful add.
     */
    private int totalCount;

    @Override
    public void setListeners() {
        getView().getRecyclerView().setOnLoadMoreListener(loadMoreListener);
        getView().getAdapter().setOnItemClickListener(itemClickListener);

        getView().cartLayout.setOnClickListener(cartClickListener);
        getView().loadHelper.setOnBuyListener(pageListener);

        getView().averageText.setOnClickListener(sortClickListener);
        getView().priceContainer.setOnClickListener(sortClickListener);
        getView().saleAmountText.setOnClickListener(sortClickListener);
        getView().careText.setOnClickListener(sortClickListener);
        getView().niceCommentText.setOnClickListener(sortClickListener);

    }

    private View.OnClickListener cartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ARouter.getInstance().build("/app/shopCart").navigation();
        }
    };
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }
    };

    @Override
    public void reload() {
        // The full progress indicator is shown only for a first page, not for load-more calls.
        if (offset == 0) {
            getView().showProgress();
        }

        int spuiId = getView().goodsSpuId;

        getModel().getGoodsList(listCallback, spuiId, sortType, offset);
    }

    private Callback listCallback = new Callback<List<Goods>, String>() {
        @Override
        public void onResult(List<Goods> result, String error) {
            hasLoaded = true;
            // offset 0 means a fresh list, after construction or a sort tap via resetList, so the
            // data is replaced rather than appended.
            if (offset == 0) {
                getView().getAdapter().setData(result);
            } else {
                getView().getAdapter().addData(result);
            }

            offset += result.size();
            getView().hideProgress();
        }

        @Override
        public void onError(JsonObject error) {
            hasLoaded = true;
            getView().hideProgress();
        }
    };


    private void openDetail(Goods selected) {
        AppSession.openGoodsDetail(getView(), selected, false);
    }

    /**
     * Keeps the current offset, so reload fetches the page after the items already shown.
     */
    private void loadMore() {
        reload();
    }

    private void resetList() {
        // The view's list is cleared in place and the recycler refreshed, so items from the old
        // sort disappear before the new page arrives.
        offset = 0;
        if (getView().getGoodsList() != null) {
            getView().getGoodsList().clear();
            getView().getRecyclerView().refreshData();
        }
    }

    private void loadTotal() {
        getModel().loadCount(new Callback<Integer, String>() {
            @Override
            public void onResult(Integer result, String error) {
                totalCount = result;
                getView().setCartCount(totalCount);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    /**
     * 绑定购物车按钮点击事件
     */
    @Override
    protected void bindItem(Object item, HasView holder) {
        final GoodsActivity.GoodsViewHolder viewHolder = (GoodsActivity.GoodsViewHolder) holder;
        final Goods goods = (Goods) item;

        viewHolder.addSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectGoods(goods);
            }
        });
    }

    private void collectGoods(Goods goods) {
        getModel().loadSpecsOf(goods, new Callback<JsonArray, JsonObject>() {
            @Override
            public void onResult(JsonArray result, JsonObject error) {
                shopInfo = error;
                getView().showSkuPopup(result, shopInfo);
            }

            @Override
            public void onError(JsonObject error) {

            }
        });
    }

    /**
     * 排序选项点击监听器
     */
    private class SortTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap while a request is still pending does nothing, which prevents overlapping
            // requests with different sort codes.
            if (hasLoaded) {
                hasLoaded = false;
                getView().clearSortSelection();

                resetList();

                switch (v.getId()) {
                    case R.id.tv_average:
                        sortType = 0;
                        getView().selectAverageSort();
                        break;
                    case R.id.ll_price:
                        // Price toggles between the two directions. Coming from any other sort it
                        // gives 1, the next price tap gives 2, then 1 again.
                        sortType = sortType == 1 ? 2 : 1;
                        getView().selectPriceSort();
                        getView().setPriceArrow(sortType);
                        break;
                    case R.id.tv_sale_amount:
                        sortType = 5;
                        getView().selectSaleAmountSort();
                        break;
                    case R.id.tv_care:
                        sortType = 4;
                        getView().selectCareSort();
                        break;
                    case R.id.tv_nice_comment:
                        sortType = 3;
                        getView().selectNiceSort();
                        break;
                }

                reload();
            }
        }
    }
}
