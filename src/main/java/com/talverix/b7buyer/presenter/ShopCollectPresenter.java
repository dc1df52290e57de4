/*
 * Drives the list of shops the buyer has collected, backed by a CartApi model. reload and the
 * refresh gesture reset the inherited offset to 0 and fetch the first page, while load-more
 * fetches the next page from the current offset; each successful page adds its size to offset.
 * Tapping a row opens that shop's detail route, and a row's delete area asks for confirmation
 * before removing the shop on the server and from the shown list, lowering offset by one.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.talverix.b7buyer.api.CartApi;
import com.talverix.b7buyer.model.ShopItem;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ShopCollectFragment;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class ShopCollectPresenter extends BasePresenter<ShopCollectFragment,CartApi> {
    /**
     * setListeners touches only the view's widgets and adapter, so it can run before initModel
     * sets the CartApi.
     */
    public ShopCollectPresenter(ShopCollectFragment shopCollectFragment) {
        super(shopCollectFragment);
        setListeners();
        initModel();
    }

    @Override
    public void onPageResume() {
        // Each time the page resumes, the list is fetched again from offset 0, replacing what was
        // shown.
        reload();
    }


    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {

            List<ShopItem> list = getView().getShops();
            // Guards against a position outside the current list, such as a stale index after a
            // row was removed; such clicks do nothing.
            if (position > list.size()-1 || position< 0){
                return;
            }
            ShopItem shopItem = list.get(position);
            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .build("/app/shopDetail")
                    .withInt("shopId", shopItem.getShopIid())
                    .navigation();
        }
    };
    private com.aspsine.swipetoloadlayout.OnRefreshListener refreshListener =new com.aspsine.swipetoloadlayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadShops();

        }
    };

    private View.OnClickListener backToMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The empty-view button routes to the main screen with mFragmentId 0 and then finishes
            // the hosting activity.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).navigation();
            getView().finishActivity();
        }
    };

    @Override
    String pageTitle() {
        return null;
    }

    @Override
    String pageSubtitle() {
        return null;
    }

    @Override
    String pageCategory() {
        return null;
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad,boolean isFirst) {

    }

    @Override
    public void initModel() {
        setModel(new CartApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().nullViewButton.setOnClickListener(backToMainListener);

        getView().getAdapter().setItemClickListener(itemClickListener);//点击事件
    }

    @Override
    public void reload() {
        getView().showProgress();
        // Resetting offset makes loadShops take its first-page branch, which replaces the adapter
        // data instead of appending.
        offset =0;
        loadShops();
    }

    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    @Override
    protected void bindItem(Object item, final HasView holder) {
        ShopItem shopItem = (ShopItem) item;
        ((ShopCollectFragment.ShopViewHolder)holder).deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the delete area is tapped, not when the row was bound,
                // so it follows rows shifted by earlier removals.
                showCancelDialog(((ShopCollectFragment.ShopViewHolder)holder).getAdapterPosition());
            }
        });
    }

    private void showCancelDialog(final int position) {
        getView().showDeleteDialog(new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                cancelCollect(position);//取消
                getView().dismissDeleteDialog();
            }
        });
    }

    private void cancelCollect(int position) {
        List<ShopItem> list = getView().getShops();
        // getAdapterPosition can be -1 when the holder has no position, and the list may have
        // shrunk since the dialog opened; both cases are ignored.
        if(position > list.size()-1 || position<0){
            return;
        }
        ShopItem shopItem = list.get(position);
        removeShop(shopItem,list);

    }

    private void removeShop(final ShopItem shopItem, final List<ShopItem> shops) {
        getModel().removeCollectedShop(shopItem, new Callback<String, String>() {
            @Override
            public void onResult(String result, String extra) {
                // The server reply may arrive after the fragment is detached, so the view is only
                // updated while it is still added.
                if (getView().isAdded()) {
                    if (shops.contains(shopItem)) {
                        shops.remove(shopItem);
                    }
                    getView().getAdapter().setShops(shops);
                    // Keeps offset equal to the number of shops shown: with 10 loaded and one
                    // removed, the next load-more asks from 9.
                    offset--;
                    getView().decreaseShopCount();
                    getView().updateEmptyView(shops);
                }
            }

            @Override
            public void onError(JsonObject m) {

            }
        });

    }

    private void loadShops(){



        getModel().getShopLikeList(offset, new Callback<List<ShopItem>, Integer>() {
            @Override
            public void onResult(List<ShopItem> result, Integer t) {
                // t carries the total shop count; it is stored on every page but only shown on the
                // first.
                getView().shopCount = t;

                if (offset == 0)
                {
                    getView().getAdapter().setShops(result);
                    getView().showShopCount(t);
                    getView().updateEmptyView(result);
                }
                else{
                    getView().getAdapter().appendShops(result);
                }
                // Example: a first page of 10 sets offset to 10, and the next load-more requests
                // from 10.
                offset += result.size();
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject m) {
                getView().hideProgress();
            }
        });
    }
}
