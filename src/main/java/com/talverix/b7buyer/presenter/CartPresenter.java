/*
 * Drives the shopping-cart screen: it loads the cart and the marquee ads through the CartApi2
 * model, renders rows through the fragment's adapter, and keeps selection, quantities and totals
 * in step. reload clears the visible rows and fires two independent requests whose callbacks,
 * adsCallback and cartCallback, fill the marquee and replace goodsList and the fee thresholds. Row
 * actions bound in bindItem call the model first, and they change goodsList, local storage,
 * selection and totals only inside the success callback. Selection is held by the model, so totals
 * and the select-all state are recomputed from it each time. Behaviour branches on whether the
 * host activity is MainActivity or CartActivity.
 */
package com.talverix.b7buyer.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.CartApi2;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.view.CartActivity;
import com.talverix.b7buyer.view.CartFragment;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车Presenter
 */
public class CartPresenter extends BasePresenter<CartFragment, CartApi2> {

    /**
     * issueFee and goodsPrice are thresholds that updateTotals compares the selected total
     * against; they stay zero until applySummary reads them from a cart summary.
     */
    private Money issueFee = new Money(0);
    private Money goodsPrice = new Money(0);
    /**
     * goodsList is replaced whole by cartCallback with the server's list and shrunk in place by
     * removals; adapter positions are bounds-checked against it.
     */
    private List<Goods> goodsList = new ArrayList<>();

    /**
     * The fragment's views are dereferenced in setListeners, so they must exist when the presenter
     * is built.
     */
    public CartPresenter(CartFragment frag) {
        super(frag);
        initModel();
        setListeners();
    }

    @Override
    protected void initLifecycle() {
        lifecycleHelper = new LifecycleHelper(this);
        FragmentActivity activity = getView().getActivity();
        // The tag depends on the host activity. detach must pick the same tag when detaching.
        lifecycleHelper.attachTag(activity instanceof CartActivity ? "cartTwo" : "cartOne");
    }


    @Override
    public void detach() {
        FragmentActivity activity = getView().getActivity();
        lifecycleHelper.detachTag(activity instanceof CartActivity ? "cartTwo" : "cartOne");
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        // The page-start event pairs with onPageEnd under the same "shopcart" key in
        // onFragmentHidden; reload runs on every show, whatever isFirst says.
        MobclickAgent.onPageStart("shopcart");
        reload();
        // super.onFragmentShown runs only when hosted in MainActivity. Analytics and the reload run in
        // every host.
        if (getView().getActivity() instanceof MainActivity) {
            super.onFragmentShown(isLazyLoad, isFirst);
        }
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
    }

    @Override
    public void onFragmentHidden() {
        MobclickAgent.onPageEnd("shopcart");
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "退出页面");
        // marqueeView is null-checked before flipping is stopped while the fragment is hidden.
        if(getView().marqueeView!=null){
            getView().marqueeView.stopFlipping();
        }
    }

    /**
     * Does nothing; refetching on visibility is done in onFragmentShown.
     */
    @Override
    public void onPageResume() {
    }

    @Override
    String pageTitle() {
        return "购物车";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void initModel() {
        setModel(new CartApi2(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().selectAllButton.setOnClickListener(selectAllClickListener);
        getView().settleButton.setOnClickListener(settleClickListener);
        getView().nullViewButton.setOnClickListener(homeClickListener);
        getView().addOnView.setOnClickListener(tabClickListener);
    }

    @Override
    public void reload() {
        // Stale rows are cleared before the progress dialog appears; cartCallback hides progress
        // on success or error, while adsCallback ignores errors.
        clearCartList();
        getView().showOrderProgressDialog();
        getView().updateAddress(needsAddressHint());
        getModel().loadNews(adsCallback);
        getModel().loadMarketCart(cartCallback);
    }


    /**
     * 清除购物车
     */
    private void clearCartList() {
        // Only the adapter's list is cleared here; the goodsList field is replaced later by
        // cartCallback.
        List<Goods> carts = getView().getGoodsList();
        if (carts == null) {
            return;
        }
        carts.clear();
        getView().getAdapter().notifyDataSetChanged();
    }

    /**
     * 是否显示地址提示
     */
    private boolean needsAddressHint() {
        String desc = AppSession.getString("address_desc", "");
        // Example: logged in with an empty "address_desc" gives true and the hint shows; with no
        // user info it gives false.
        return StringUtils.isEmpty(desc) && !StringUtils.isEmpty(AppSession.getUserInfo());
    }

    //点击跳转的详情页
    private void openDetail(Goods goods) {
        AppSession.openGoodsDetail(getView().getContext(), goods, false);
    }

    //去结账页面
    private void checkout() {
        // With nothing selected a prompt is shown and no request is sent.
        if (selectedCount() == 0) {
            getView().showToast(getView().getString(R.string.main_select_goods));
        } else {
            getView().showProgress();
            // ids is captured so the payment page receives exactly the ids sent to payBefore.
            final JsonArray ids = collectSelectedIds();
            getModel().payBefore(ids, new Callback<JsonArray, String>() {
                @Override
                public void onResult(JsonArray datas, String error) {
                    getView().hideProgress();
                    // An empty pre-payment result shows the no-delivery-time message; only a
                    // non-empty one opens the payment page, and an error just hides progress.
                    if (StringUtils.isEmpty(datas)) {
                        getView().showToast(getView().getString(R.string.main_no_send_time));
                    } else {
                        openPayPage(ids);
                    }
                }

                @Override
                public void onError(JsonObject resp) {
                    getView().hideProgress();
                }
            });
        }
    }

    private void openPayPage(JsonArray ids) {
        // Each id is parsed with Integer.valueOf on its text; e.g. [12, 40] becomes an ArrayList
        // [12, 40] under "integerArrayList" inside the "mBundle" bundle.
        ArrayList<Integer> mlist = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            mlist.add(Integer.valueOf(ids.get(i).toString()));
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("integerArrayList", mlist);
        ARouter.getInstance().build("/app/payBefore").withBundle("mBundle", bundle).navigation();
    }

    private void refreshMainView() {
        // Only MainActivity has badges to refresh; in other hosts this does nothing.
        FragmentActivity activity = getView().getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshBadges();
        }
    }

    /**
     * The bounds check uses the index at call time. The adapter row is located again by reference
     * once the server answers.
     */
    private void removeItem(final int pos) {
        // An out-of-range position, such as RecyclerView's -1 for a row no longer bound, returns
        // without a request.
        if (pos > goodsList.size() - 1 || pos < 0) {
            return;
        }
        final Goods goods = goodsList.get(pos);
        getModel().removeCart(goods.getId(), new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject datas, String error) {
                // The row is found again by reference; if it is already gone only the adapter
                // removal is skipped and the remaining steps still run.
                int index = goodsList.indexOf(goods);
                if (index >= 0) {
                    goodsList.remove(index);
                    getView().getAdapter().notifyItemRemoved(index);
                }
                // The removed item's status decides whether status-9 entries are adjusted.
                handleLostGoods(goodsList, goods.getStatus());
                removeGoodsLocally(goods);
                setGoodsSelected(false, goods);
                // A nonzero lost count excludes one extra row: lostGoodsCount 2 gives 3, so all is
                // selected when selectedCount equals goodsList.size() - 3; zero excludes nothing.
                int lostCount = ((CartFragment) getView()).lostGoodsCount == 0 ? 0 : ((CartFragment) getView()).lostGoodsCount + 1;
                boolean selectedAll = selectedCount() == goodsList.size() - lostCount;
                getView().setAllSelected(selectedAll);
                // Totals are recalculated only when the removed item was marked selected.
                if (goods.isSelected()) {
                    updateTotals();
                }
                ((CartFragment)getView()).showCartList(goodsList);
                refreshMainView();
            }

            @Override
            public void onError(JsonObject resp) {
            }
        });
    }

    //无用货品状态的商品转化
    private void handleLostGoods(List<Goods> goodsList, int currentItemState) {
        // When the removed item had status 0, each status-9 entry gets its lost count reduced by
        // one, copied into the fragment's lostGoodsCount, and the last such entry is remembered.
        // At the call in removeItem the parameter and this.goodsList are the same list, so
        // remIndex is valid for the removal below. Example: after removing the last status-0 item,
        // a status-9 entry with lost count 3 drops to 2, and because no status-0 item remains it
        // is removed from the list, local storage and the selection.
        boolean existFresh = false;
        int remIndex = 0;
        Goods remGoods = null;
        for (int i = 0; i < goodsList.size(); i++) {
            Goods g = goodsList.get(i);
            if (g.getStatus() == 0) {
                existFresh = true;
            }
            if (currentItemState == 0 && g.getStatus() == 9) {
                int last = g.getLostCount() - 1;
                ((CartFragment) getView()).lostGoodsCount = last;
                g.setLostCount(((CartFragment) getView()).lostGoodsCount);
                getView().getAdapter().notifyItemChanged(i);
                remGoods = g;
                remIndex = i;
            }
        }
        if (!existFresh && remGoods != null) {
            this.goodsList.remove(remIndex);
            getView().getAdapter().notifyItemRemoved(remIndex);
            removeGoodsLocally(remGoods);
            setGoodsSelected(false, remGoods);
        }
    }

    /**
     * 选中的商品
     */
    private SparseArray<Goods> selectedItems() {
        // Selection is owned by the model and read fresh on every call, keyed by int.
        return ((CartApi2) getModel()).getSelectedItems();
    }

    //购买的商品数量
    private int selectedCount() {
        // A null selection shows a toast and yields -1, which makes updateTotals stop early.
        if (selectedItems() == null) {
            getView().showToast("选中的商品数量异常");
            return -1;
        } else {
            return selectedItems().size();
        }
    }

    /**
     * 商品总金额
     */
    private Money totalPrice = new Money(0);


    private void updateTotals() {
        if (selectedCount() == -1) {
            return;
        }
        SparseArray<Goods> goods = selectedItems();
        // The total is rebuilt from the selection as price times quantity, e.g. 2 × 3.50 + 1 ×
        // 10.00 = 17.00.
        totalPrice = new Money(0);
        for (int i = 0; i < goods.size(); i++) {
            int pid = goods.keyAt(i);
            Goods item = goods.get(pid);
            totalPrice = totalPrice.add(item.getPrice().multiply(item.getQuantity()));
        }
        String salaryPriceString = "" + totalPrice.divide(1, 2);
        getView().setTotalPrice(salaryPriceString);

        // The postage flag needs a positive total strictly above issueFee; otherwise the shortfall
        // is shown, e.g. issueFee 30 and total 17 give a formatted difference of 13.
        boolean freePostageFee = totalPrice.greaterThan(issueFee)&&totalPrice.greaterThan(0);
        String postageString = issueFee.subtract(totalPrice).format();
        getView().updateSendPrice(freePostageFee, postageString);

        // Same pattern against goodsPrice, driving the settle button.
        String freeGoodsString = goodsPrice.subtract(totalPrice).format();
        boolean freeAllGoodsFee = totalPrice.greaterThan(0) && totalPrice.greaterThan(goodsPrice);
        getView().updateSettleButton(freeAllGoodsFee,freeGoodsString);

        // The load-state flag requires exceeding both thresholds at once.
        boolean freeGoodsFee = totalPrice.greaterThan(issueFee) && totalPrice.greaterThan(goodsPrice);
        getView().updateLoadState(freeGoodsFee);
    }


    /**
     * Each item is flagged, saved locally and updated in the model's selection, with one full
     * adapter refresh at the end; the caller recomputes totals.
     */
    private void selectAll(boolean select) {
        for (Goods goods : goodsList) {
            goods.setSelected(select);
            saveGoodsLocally(goods);

            setGoodsSelected(select, goods);
        }
        getView().getAdapter().notifyDataSetChanged();
    }


    @Override
    protected void bindItem(final Object item, HasView view) {
        // Positions outside goodsList skip binding entirely.
        final CartFragment.CartItemHolder holder = (CartFragment.CartItemHolder) view;
        final Goods goods = (Goods) item;
        final int pos = holder.getAdapterPosition();
        Log.v("lan", pos + "-----" + goods.toString());
        if (pos > goodsList.size() - 1 || pos < 0) {
            return;
        }
        // A holder with deleteText is the clear-all row: only that action is bound and the item
        // listeners below are never set on it.
        if (holder.deleteText != null) {
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCart();
                }
            });
            return;
        }

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips first, then local storage and the model follow, the select-all
                // state is recomputed with the lost-row offset, and totals are always refreshed.
                goods.setSelected(!goods.isSelected());
                getView().getAdapter().notifyDataSetChanged();
                saveGoodsLocally(goods);
                setGoodsSelected(goods.isSelected(), goods);
                int lostCount = ((CartFragment) getView()).lostGoodsCount == 0 ? 0 : ((CartFragment) getView()).lostGoodsCount + 1;
                getView().setAllSelected(selectedCount() == goodsList.size() - lostCount);
                updateTotals();
            }
        });
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity(goods);
            }
        });
        holder.subLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity 1 asks for confirmation before removal, using the position at click
                // time; quantity 0 or below does nothing.
                if (goods.getQuantity() == 1) {
                    confirmRemoveItem(holder.getAdapterPosition());
                } else if (goods.getQuantity() > 1) {
                    decreaseQuantity(goods);
                }
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside CartActivity, content taps do not open the detail page.
                if (!(getView().getActivity() instanceof CartActivity)) {
                    //点击跳转详情页
                    openDetail(goods);
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because earlier removals shift rows.
                removeItem(holder.getAdapterPosition());
            }
        });
    }


    //清空购物车
    private void clearCart() {
        // On success the lost count is reset and the whole cart reloaded; on error nothing
        // changes.
        getModel().clearCart(new Callback<String, String>() {
            @Override
            public void onResult(String result, String error) {
                ((CartFragment)getView()).lostGoodsCount = 0;
                reload();
            }

            @Override
            public void onError(JsonObject resp) {
            }
        });
    }

    /**
     * pos is fixed when the dialog opens; removeItem bounds-checks it again on confirm.
     */
    private void confirmRemoveItem(final int pos) {
        ConfirmDialog.PositiveListener listener = new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                removeItem(pos);
                getView().dismissDeleteDialog();
            }
        };
        getView().showDeleteDialog(listener);
    }

    private void increaseQuantity(final Goods goods) {
        // The local quantity changes only after the server accepts; totals update only for
        // selected items, and badges always refresh.
        getModel().increaseItem(goods, new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject datas, String error) {
                goods.setQuantity(goods.getQuantity() + 1);
                getView().getAdapter().notifyDataSetChanged();
                if (goods.isSelected()) {
                    updateTotals();
                }
                refreshMainView();
            }

            @Override
            public void onError(JsonObject resp) {
            }
        });
    }


    private void decreaseQuantity(final Goods goods) {
        getModel().decreaseItem(goods, new Callback<JsonObject, String>() {
            @Override
            public void onResult(JsonObject datas, String error) {
                goods.setQuantity(goods.getQuantity() - 1);
                getView().getAdapter().notifyDataSetChanged();
                if (goods.isSelected()) {
                    updateTotals();
                }
                refreshMainView();
            }

            @Override
            public void onError(JsonObject resp) {
            }
        });
    }

    /**
     * Ids come out in the SparseArray's ascending key order.
     */
    private JsonArray collectSelectedIds() {
        JsonArray ids = new JsonArray();
        SparseArray<Goods> items = selectedItems();
        for (int i = 0; i < items.size(); i++) {
            int pid = items.keyAt(i);
            Goods item = items.get(pid);
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * 设置选中
     */
    private void setGoodsSelected(boolean selected, Goods goods) {
        getModel().setItemSelected(selected, goods);
    }

    /**
     * Local storage is keyed by getCartGoodsIid, whereas server calls use getId.
     */
    private void saveGoodsLocally(Goods goods) {
        int id = goods.getCartGoodsIid();
        getModel().saveCartItemLocal(id, goods);
    }

    private void removeGoodsLocally(Goods goods) {
        if (goods == null) {
            return;
        }
        int id = goods.getCartGoodsIid();
        getModel().removeCartItemLocal(id);
    }

    /**
     * 购物车上面跑马灯广告
     */
    private void showAds(JsonArray ads) {
        getView().updateMarqueeVisibility(ads);
        // A single ad is duplicated in the array itself, so two marquee views are built.
        if (ads.size() == 1) {
            ads.add(ads.getJsonObject(0));
        }
        List<View> adsList = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            // Each ad gets an inflated view, its text and a click listener on the fragment's
            // marqueeItemRoot.
            LinearLayout v = getView().inflateMarqueeItem();
            final JsonObject item = ads.getJsonObject(i);
            String content = item.getString("content");
            getView().setMarqueeText(content);

            ((CartFragment) getView()).marqueeItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigation happens only when ad_url is empty or an app URL; the route field
                    // is parsed and other URLs are ignored.
                    String clickUrl = item.getString("ad_url");
                    if (StringUtils.isEmpty(clickUrl) || AppSession.isAppUrl(clickUrl)) {
                        Uri uri =  AppUtils.parseRoute(item.getString("route"));
                        openUri(uri);
                    }

                }
            });
            adsList.add(v);
        }
        getView().setMarqueeViews(adsList);
    }

    private void openUri(Uri uri) {
        // A route that parses to null is ignored.
        if(uri!=null){
            ARouter.getInstance().build(uri).withBoolean("isFromSplash",false).navigation();
        }
    }

    private Callback adsCallback = new Callback<JsonArray, String>() {
        @Override
        public void onResult(JsonArray ads, String error) {
            showAds(ads);
        }

        @Override
        public void onError(JsonObject resp) {
        }
    };

    private void applySummary(JsonObject data) {
        // An empty summary leaves the lost count and both thresholds at their previous values.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        ((CartFragment) getView()).lostGoodsCount = data.getInt("lost_goods_count");
        Log.v("lanlan",""+((CartFragment) getView()).lostGoodsCount);
        issueFee = data.getMoney("issue_fee");
        goodsPrice = data.getMoney("order_goods_price");
    }

    private Callback cartCallback = new Callback<JsonObject, List<Goods>>() {
        @Override
        public void onResult(JsonObject summary, List<Goods> datas) {
            // goodsList now aliases the list given to the adapter, so removals through goodsList
            // change the same data the adapter holds.
            goodsList = datas;
            applySummary(summary);
            getView().getAdapter().updateGoodsList(datas);
            int lostCount = ((CartFragment) getView()).lostGoodsCount == 0 ? 0 : ((CartFragment) getView()).lostGoodsCount + 1;
            Log.v("lanlan", "lostCount"+lostCount+" --- "+selectedCount());
            boolean selectedAll = selectedCount() == goodsList.size() - lostCount;
            getView().setAllSelected(selectedAll);
            updateTotals();
            ((CartFragment)getView()).showCartList(datas);
            getView().hideProgress();
        }

        @Override
        public void onError(JsonObject resp) {
            getView().hideProgress();
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };


    private View.OnClickListener settleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a token the register flow opens with a flag; with a token but no current or
            // default address the address page opens; only with both does checkout run.
            if(StringUtils.isEmpty(AppSession.getToken())){
                ARouter.getInstance()
                        .build("/app/regist")
                        .withBoolean("isNeedJumpAddress", true)
                        .navigation();
                return;
            }
            if(StringUtils.isEmpty(AppSession.getCurrentAddress())||AppSession.getDefaultAddress().isEmpty()){
                ARouter.getInstance()
                        .build("/app/registerAddress")
                        .navigation();
            } else {
                checkout();
            }
        }
    };

    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In MainActivity the first tab is selected; elsewhere the main screen opens on
            // fragment 0 and all activities are finished.
            if (getView().getActivity() instanceof MainActivity) {
                ((MainActivity) getView().getActivity()).selectTab(0);
            } else {
                ARouter.getInstance().build("/app/main").withInt("mFragmentId",0).navigation();
                AppUtils.finishAllActivities();
            }
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getView().getActivity();
            // CartActivity opens the main screen, MainActivity switches to tab 1, and any other
            // host does nothing.
            if (activity instanceof CartActivity) {
                ARouter.getInstance().build("/app/main").navigation();
            } else if (activity instanceof MainActivity) {
                ((MainActivity)activity).selectTab(1);
            }
        }
    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state is the inverse of the button's state, applied to the button, then
            // every item, then totals.
            boolean selected = !getView().selectAllButton.isSelected();
            getView().setAllSelected(selected);
            selectAll(selected);
            updateTotals();
        }
    };
}
