/*
 * Runs a second search screen. It builds a SearchPopup over the activity's parent view after the
 * first layout and turns the popup's callbacks into api requests whose replies go back into it.
 * The flow matches the SearchGoodsView presenter, with these differences: the parent is never
 * hidden, the popup starts on the category returned by showSettingsDialog, and showing the search
 * loads the cart count through loadHotSearch. Shop and goods paging each keep an offset that a new
 * search resets. Add-to-cart again goes through a SKU lookup, an AddToCartPopup and the shopIid
 * kept from that lookup.
 */
package com.talverix.b7buyer.presenter2;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.SearchActivity2;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.SearchPopup;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class SearchPresenterV2 extends BasePresenter {
    private SearchActivity2 activity;
    private View parentView;
    private SearchPopup suggestPopup;//商品搜索
    private AddToCartPopup goodsPopup;//添加商品至购物车
    /**
     * Goods rows received so far for the current query. It is the start position of the next goods
     * request and is zeroed by each new search.
     */
    private int goodsOffset = 0;
    /**
     * Shop rows received so far for the current query. It is the start position of the next shop
     * request and is zeroed by each new search.
     */
    private int searchOffset = 0;
    /**
     * Shop of the item in the open AddToCartPopup, used by addToCart.
     */
    private int shopIid = 0;


    public SearchPresenterV2(SearchActivity2 act) {
        this.activity = act;
        initParentView();
    }

    /**
     * The activity must already contain ll_parent when the constructor runs. Unlike the first
     * presenter, the parent stays fully visible.
     */
    private void initParentView() {
        parentView = activity.findViewById(R.id.ll_parent);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 全局布局改变事件
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            suggestPopup = new SearchPopup(activity);
            suggestPopup.selectCategory(activity.showSettingsDialog());
            suggestPopup.setSearchListener(suggestListener);
            suggestPopup.show(parentView);
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };


    private SearchPopup.SearchPopupListener suggestListener = new SearchPopup.SearchPopupListener() {
        @Override
        public void onSuggestChanged(String keywords) {
            // Only non-empty text with a market id above zero triggers the type 1 keyword request.
            if (!StringUtils.isEmpty(keywords) && AppSession.getMarketIid() > 0) {
                loadSuggestions(keywords);
            }
        }

        @Override
        public void onProductSearch(String keywords) {
            // Same guard, but routes to loadBrands, which asks for type 0.
            if (!StringUtils.isEmpty(keywords) && AppSession.getMarketIid() > 0) {
                loadBrands(keywords);
            }
        }

        @Override
        public void onSearch(String keywords, int cateIid) {
            // Offsets are zeroed even if the guard then returns, so the next load-more starts at
            // the first page.
            searchOffset = 0;
            goodsOffset = 0;
            if (AppSession.getMarketIid() == 0 || StringUtils.isEmpty(keywords)) return;
            showLoading();
            loadSearchResults(keywords, cateIid);
        }

        @Override
        public void onGoodsSearch(String keywords, int cateIid) {
            searchOffset = 0;
            goodsOffset = 0;
            if (AppSession.getMarketIid() == 0 || StringUtils.isEmpty(keywords)) return;
            showLoading();
            loadGoodsPage(keywords, cateIid);
        }

        @Override
        public void onLoadMoreGoods(String keywords, int cateIid) {
            // Continues from the current offset without the loading dialog. Only a market id of 0
            // stops it, and empty keywords pass through.
            if (AppSession.getMarketIid() == 0) return;
            loadGoodsPage(keywords, cateIid);
        }

        @Override
        public void onLoadMoreSearch(String keywords, int cateIid) {
            if (AppSession.getMarketIid() == 0) return;
            loadSearchResults(keywords, cateIid);
        }

        @Override
        public void onSearchShown() {
            // Nothing loads without a market. Otherwise the cart count is fetched.
            if (AppSession.getMarketIid() == 0) return;
            loadHotSearch();
        }

        @Override
        public void onAddToCart(int goodsIid, int specIid) {
            // A failed SKU lookup is ignored and no popup opens.
            api.getShopGoodsSkuList(activity, goodsIid, specIid, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject resp) {
                    onGoodsLoaded(resp);
                }

                @Override
                public void onFailure(JsonObject resp) {

                }
            });
        }
    };

    private void onGoodsLoaded(JsonObject resp) {
        JsonObject goods = resp.getJsonObject("goods");
        JsonArray specs = resp.getJsonArray("specs");
        // shopIid is taken only when a new popup will be built, so addCart uses the shop of the
        // item shown in the open popup.
        if (StringUtils.isEmpty(goodsPopup) || !goodsPopup.isShowing())
            shopIid = goods.getInt("shop_iid");
        showGoodsPopup(goods, specs);
    }

    private void showGoodsPopup(JsonObject goods, JsonArray specs) {
        // A second add-to-cart tap while the popup is open changes nothing, so the popup's items
        // and shopIid stay matched.
        if (StringUtils.isEmpty(goodsPopup) || !goodsPopup.isShowing()) {
            goodsPopup = new AddToCartPopup(activity);
            goodsPopup.setOnBuyListener(goodsListener);
            goodsPopup.setData(specs, goods);
            goodsPopup.showAt(parentView);
            goodsPopup.setBackgroundRes(R.color.percent7_white);
        }
    }

    private AddToCartPopup.OnBuyListener goodsListener = new AddToCartPopup.OnBuyListener() {
        @Override
        public void onBuy(int index, int quantity) {
            addToCart(index, quantity);
        }
    };

    private void addToCart(int index, final int quantity) {
        // quantity is final for use in the callback. The counts update only after the server
        // accepts the item.
        api.addCart(activity, shopIid, index, quantity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                updateSelection(quantity);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

    private void updateSelection(int quantity) {
        // Keeps both popups' cart counts in step. The null checks cover the time before the first
        // layout or before any goods popup exists.
        if (suggestPopup != null) suggestPopup.addCartCount(quantity);
        if (goodsPopup != null) goodsPopup.onCartAdded(quantity);
    }

    private void loadSuggestions(String keywords) {
        // Requests type 1 keyword lists and hands the reply to onBrandsLoaded.
        api.getSearchKeyList(activity, AppSession.getMarketIid(), 1, 0, keywords, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onBrandsLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

    private void onBrandsLoaded(JsonObject resp) {
        JsonArray brands = resp.getJsonArray("data");
        suggestPopup.getResultAdapter().setData(brands);
    }

    private void loadBrands(String keywords) {
        // Requests type 0 keyword lists and hands the reply to onProductsLoaded.
        api.getSearchKeyList(activity, AppSession.getMarketIid(), 0, 0, keywords, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onProductsLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

    private void onProductsLoaded(JsonObject resp) {
        JsonArray productiones = resp.getJsonArray("data");
        suggestPopup.getResultAdapter().setData(productiones);
    }

    private void loadSearchResults(String keywords, int cateIid) {
        api.getShopList(activity, AppSession.getMarketIid(), keywords, 1, cateIid, searchOffset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onSearchResultsLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {
                onSearchFailed();
            }
        });
    }

    /**
     * Page 0 goes to addSearchObserver, later pages to removeSearchObserver. The offset then grows
     * by the page length, for example 0 to 20 after a 20-row page. A null data array leaves it
     * unchanged.
     */
    private void onSearchResultsLoaded(JsonObject resp) {
        dismissLoading();
        if (suggestPopup != null) {
            suggestPopup.setRequestStatus(1);
        }
        JsonArray searchObservers = resp.getJsonArray("data");
        if (searchOffset == 0)
            suggestPopup.addSearchObserver(searchObservers);
        else
            suggestPopup.removeSearchObserver(searchObservers);
        if (searchObservers != null)
            searchOffset += searchObservers.size();
    }

    /**
     * Ends the loading state without moving the offset, so the same page is requested next time.
     */
    private void onSearchFailed() {
        dismissLoading();
        if (suggestPopup != null) {
            suggestPopup.setRequestStatus(1);
        }
    }

    private void loadGoodsPage(String keywords, int cateIid) {
        api.getGoodsList(activity, AppSession.getMarketIid(), 0, keywords, 1, cateIid, goodsOffset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onGoodsPageLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {
                onGoodsPageFailed();
            }
        });
    }

    /**
     * At offset 0 the list goes to addCategoryObserver, later ones to removeCategoryObserver, and
     * goodsOffset grows by each page's size.
     */
    private void onGoodsPageLoaded(JsonObject resp) {
        dismissLoading();
        if (suggestPopup != null) {
            suggestPopup.setRequestStatus(1);
        }
        JsonArray categorys = resp.getJsonArray("data");
        if (goodsOffset == 0)
            suggestPopup.addCategoryObserver(categorys);
        else
            suggestPopup.removeCategoryObserver(categorys);
        if (categorys != null)
            goodsOffset += categorys.size();
    }

    private void onGoodsPageFailed() {
        dismissLoading();
        if (suggestPopup != null) {
            suggestPopup.setRequestStatus(1);
        }
    }

    /**
     * Fetches the cart amount and passes it to setCartCount2 once the popup exists.
     */
    public void loadHotSearch() {
        api.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onHotSearchLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

    private void onHotSearchLoaded(JsonObject resp) {
        int cartCount = resp.getInt("data");
        if (suggestPopup != null) suggestPopup.setCartCount2(cartCount);
    }

    /**
     * Does nothing when there is no open dialog, as on load-more replies that never showed one.
     */
    private void dismissLoading() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // Stops for an activity that is no longer alive. Otherwise the dialog covers the full
        // screen width and the screen height minus dpToPx of 118.
        if (!AppUtils.isActivityAlive((Activity) activity)) return;
        activity.loadingDialog.show();
        if (activity.loadingDialog.getWindow() != null) {
            WindowManager.LayoutParams p = activity.loadingDialog.getWindow().getAttributes();
            p.width = AppConfig.getScreenWidth();
            p.height = AppConfig.getScreenHeight() - new StringUtils().dpToPx(BuyerApplication.getContext(), 118);
            activity.loadingDialog.getWindow().setAttributes(p);
        }
    }
}
