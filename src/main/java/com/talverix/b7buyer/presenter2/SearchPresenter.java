/*
 * Runs a search screen. Once the activity's parent layout first finishes, it builds a
 * SearchGoodsView popup over it and answers that popup's callbacks by calling the api and pushing
 * results back into the popup. Typing fetches keyword lists. A new shop or goods search resets
 * both paging offsets and shows the loading dialog, while load-more calls reuse the offsets grown
 * by earlier pages. Adding to cart takes two steps: a SKU lookup opens an AddToCartPopup, and its
 * buy callback posts to the cart with the shopIid kept from that lookup. The two popups, both
 * offsets and shopIid are state shared by all these callbacks.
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
import com.talverix.b7buyer.util.SortMode;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.SearchActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.SearchGoodsView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class SearchPresenter extends BasePresenter {
    private SearchActivity activity;
    private View parentView;
    private SearchGoodsView suggestPopup;//商品搜索
    private AddToCartPopup goodsPopup;//添加商品至购物车
    /**
     * Count of goods rows received so far for the current query. It is sent as the start position
     * of the next goods page and reset to 0 by each new search.
     */
    private int goodsOffset = 0;
    /**
     * Count of shop rows received so far for the current query. Each request sends it as the start
     * position, and every new search sets it back to 0.
     */
    private int searchOffset = 0;
    /**
     * Shop of the item in the current AddToCartPopup. It is written in onGoodsLoaded and read by
     * addToCart.
     */
    private int shopIid = 0;


    public SearchPresenter(SearchActivity act) {
        this.activity = act;
        initParentView();
    }

    /**
     * The constructor runs this, so the activity must already hold a view with id ll_parent. The
     * parent stays at alpha 0 until the popup is shown on the first layout.
     */
    private void initParentView() {
        parentView = activity.findViewById(R.id.ll_parent);
        parentView.setAlpha(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * 全局布局改变事件
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            suggestPopup = new SearchGoodsView(activity);
            suggestPopup.performSearch(activity.getFlag());
            suggestPopup.setListener(suggestListener);
            // Alpha is restored before showAt, so the parent is visible when the popup attaches
            // to it.
            parentView.setAlpha(1);
            suggestPopup.show(parentView);
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };


    private SearchGoodsView.SearchGoodsListener suggestListener = new SearchGoodsView.SearchGoodsListener() {
        @Override
        public void onSearch(String keywords) {
            // Keyword lists load only for non-empty text and a market id above zero, so negative
            // ids are skipped here too.
            if(!StringUtils.isEmpty(keywords)&&AppSession.getMarketIid()>0){
                loadSuggestions(keywords);
            }
        }
        @Override
        public void onShopSearch(String keywords, int cateIid) {
            // Both offsets are reset before the guard, so even a rejected search makes the next
            // load-more start from the first page.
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
            // Load-more keeps the current offset and shows no loading dialog. Only a market id of
            // exactly 0 is rejected, and the keywords are not checked.
            if (AppSession.getMarketIid() == 0) return;
            loadGoodsPage(keywords, cateIid);
        }

        @Override
        public void onLoadMoreShops(String keywords, int cateIid) {
            if (AppSession.getMarketIid() == 0) return;
            loadSearchResults(keywords, cateIid);
        }

        @Override
        public void onSearchStarted() {
            // The background changes even without a market, but the cart count is fetched only
            // when a market id is set.
            parentView.setBackgroundResource(R.color.text_color_text_line);
            if (AppSession.getMarketIid() == 0) return;
            loadCartCount();
        }

        @Override
        public void onSearchDismissed() {
            // Hides the parent again, as on creation. The popup objects stay referenced.
            if (parentView != null) parentView.setAlpha(0);
        }

        @Override
        public void onAddToCart(int goodsIid, int specIid) {
            // A failed SKU lookup is ignored, so no goods popup opens.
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

    private void loadSuggestions(String keywords) {
        // Type 0 is requested while SortMode.CATEGORY is enabled, otherwise type 1. The returned
        // data array replaces the adapter's results.
        int type = SortMode.CATEGORY.isEnabled() ? 0 : 1;
        api.getSearchKeyList(activity, AppSession.getMarketIid(), type, 0, keywords, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                JsonArray suggestions = resp.getJsonArray("data");
                suggestPopup.getAdapter().setSearchResult(suggestions);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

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
        // While a popup is showing, another add-to-cart tap changes nothing, which keeps it in
        // step with the shopIid held in onGoodsLoaded.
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
        // quantity is final because the callback reads it after the request returns. Both popups
        // change only on success.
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
        // Both popups get the same quantity so their cart counts move together. The null checks
        // cover calls before the first layout or before any goods popup has opened.
        if (suggestPopup != null) suggestPopup.addCartCount(quantity);
        if (goodsPopup != null) goodsPopup.onCartAdded(quantity);
    }

    private void loadBrands(String keywords) {
        // Type 1 keyword request whose data array replaces the adapter's results.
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
        suggestPopup.getAdapter().setSearchResult(brands);
    }

    private void loadProducts(String keywords) {
        // Same request with type 0, filling the same adapter.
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
        suggestPopup.getAdapter().setSearchResult(productiones);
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
     * The dialog closes and the popup status becomes 1 before the data is handled. At offset 0 the
     * list goes to addSearchObserver, and later pages go to removeSearchObserver. The offset then
     * grows by the page size, so pages of 20 and 15 rows take it from 0 to 20 to 35. A missing
     * data array leaves the offset unchanged, so the next load-more asks for the same position
     * again.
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
     * Clears the loading state as on success but keeps the offset, so a retry asks for the failed
     * page again.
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
     * Goods counterpart of onSearchResultsLoaded: the page at offset 0 goes to
     * addCategoryObserver, later pages to removeCategoryObserver, and goodsOffset grows by each
     * page's size.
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
     * Public, so it can be called from outside the presenter. The count is applied only once
     * suggestPopup exists.
     */
    public void loadCartCount() {
        api.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                onCartCountLoaded(resp);
            }

            @Override
            public void onFailure(JsonObject resp) {

            }
        });
    }

    private void onCartCountLoaded(JsonObject resp) {
        int cartCount = resp.getInt("data");
        if (suggestPopup != null) suggestPopup.setCartCount2(cartCount);
    }

    /**
     * Does nothing when the dialog is missing or already closed. Failure paths and pages that
     * showed no dialog, such as load-more, therefore pass through harmlessly.
     */
    private void dismissLoading() {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // Skips an activity that is no longer alive, since Android cannot show a dialog window for
        // it. The size is then set to the full screen width and the screen height minus dpToPx of
        // 118; if that returns 236 on a 1920-pixel-tall screen, the height is 1684.
        if (!AppUtils.isActivityAlive((Activity) activity)) return;
        activity.loadingDialog.show();
        if (activity.loadingDialog.getWindow()!= null) {
            WindowManager.LayoutParams p = activity.loadingDialog.getWindow().getAttributes();
            p.width = AppConfig.getScreenWidth();
            p.height = AppConfig.getScreenHeight() - new StringUtils().dpToPx(BuyerApplication.getContext(), 118);
            activity.loadingDialog.getWindow().setAttributes(p);
        }
    }
}
