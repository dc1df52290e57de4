/*
 * Manages the fragment's paged list of collected goods. The inherited offset counts the items
 * loaded so far. reload resets it to 0 and fetches the first page, load-more fetches from the
 * current offset, and each removal decrements it. A row's delete button asks for confirmation
 * before removing the item on the server and in the local list. Its other button loads specs and
 * shows the SKU popup, whose buy callback adds to the cart using the shop from the spec response.
 * onPageResume reloads with a page size large enough to cover every item already loaded.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.CartApi3;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.GoodsCollectFragment;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class GoodsCollectPresenter extends BasePresenter<GoodsCollectFragment, CartApi3> {
    /**
     * Number of items requested per call. onPageResume may enlarge it, and nothing here shrinks it
     * again, so later load-more calls use the enlarged size.
     */
    private int pageSize = 20;

    public GoodsCollectPresenter(GoodsCollectFragment view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    public void onPageResume() {
        // The reload starts from 0 and refetches everything shown. With offset 45 the page size
        // becomes 45 and all 45 items come back in one call; with offset 8 it stays at the minimum
        // of 20.
        pageSize = offset < 20 ? 20 : offset;
        reload();
    }

    /**
     * Shop info from the latest spec load. Before the first popup it is null, and buy requests are
     * ignored.
     */
    private JsonObject lastResponse;
    private AddToCartPopup.OnBuyListener pageListener = new AddToCartPopup.OnBuyListener() {
        @Override
        public void onBuy(int goodsId, int quantity) {
            if (lastResponse != null) {
                int shopIid = lastResponse.getInt("shop_iid");
                getModel().addToCart(shopIid, goodsId, quantity, countCallback);
            }
        }
    };

    private Callback countCallback = new Callback<Integer, String>() {
        @Override
        public void onResult(Integer result, String error) {
            getView().setLoadState(result);

        }

        @Override
        public void onError(JsonObject error) {
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            List<Goods> items = getView().getGoods();
            // The bounds check skips clicks whose position no longer matches the current list.
            if (position <= items.size() - 1 && position >= 0) {
                Goods selected = items.get(position);
                AppSession.openGoodsDetail(getView().getActivity(), selected,false);
            }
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
    public void initModel() {
        setModel(new CartApi3(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);

        // The empty-view button opens the main route with mFragmentId 1 and then finishes the host
        // activity.
        getView().nullViewButton.setOnClickListener(openMainListener);

        getView().loadHelper.setOnBuyListener(pageListener);

        getView().getAdapter().setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {

    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadCollects();
        }
    };

    private View.OnClickListener openMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/main").withInt("mFragmentId", 1).navigation();
            getView().finishHostActivity();
        }
    };

    @Override
    public void reload() {
        offset = 0;
        getView().showProgress();
        loadCollects();
    }

    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    @Override
    protected void bindItem(Object item, HasView holder) {
        final GoodsCollectFragment.CollectViewHolder viewHolder = (GoodsCollectFragment.CollectViewHolder) holder;
        final Goods goods = (Goods) item;
        // The position is read when the click happens, not when the row is bound, because earlier
        // removals shift rows.
        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemove(viewHolder.getAdapterPosition());
            }
        });
        viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCollect(goods);
            }
        });
    }

    /**
     * Loads the specs for the goods' shop and SPU, then opens the SKU popup. The callback's second
     * argument is the shop info, which is kept in lastResponse for the later buy.
     */
    private void removeCollect(Goods goods) {
        getModel().loadGoodsSpecs(goods.getShopIid(), goods.getSpuId(), new Callback<JsonArray, JsonObject>() {
            @Override
            public void onResult(JsonArray result, JsonObject error) {
                lastResponse = error;
                getView().showSkuPopup(result, error);
            }

            @Override
            public void onError(JsonObject error) {

            }
        });
    }

    private void confirmRemove(final int position) {
        getView().showConfirmDialog(new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // Removal runs asynchronously. The dialog is dismissed at once, without waiting
                // for the server reply.
                removeAt(position);
                getView().dismissConfirmDialog();
            }
        });
    }

    private void removeAt(int position) {
        List<Goods> items = getView().getGoods();
        if (position <= items.size() - 1 && position >= 0) {
            final Goods historyItem = items.get(position);
            removeItem(items, historyItem);
        }
    }

    private void removeItem(final List<Goods> items, final Goods historyItem) {

        getModel().removeGoodsLike(historyItem, new Callback<String, String>() {
            @Override
            public void onResult(String result, String error) {
                // The reply can arrive after the fragment is detached; in that case it returns
                // before touching the view.
                if (!getView().isAdded()) return;
                // contains guards against the item already having left the list while the request
                // was in flight.
                if (items.contains(historyItem)) {
                    items.remove(historyItem);
                }
                getView().getAdapter().setData(items);

                // Keeps the next load-more in step with the server list. After loading 20 items
                // and removing one, the next page starts at 19.
                offset--;
                getView().decreaseCollectCount();
                getView().updateEmptyView(items);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }


    private void loadCollects() {
        // The callback's second argument is the total collect count. A first page sets the empty
        // view, the count and the adapter data; later pages only append.
        getModel().getGoodsLikeList(offset, pageSize, new Callback<List<Goods>, Integer>() {
            @Override
            public void onResult(List<Goods> result, Integer error) {
                getView().collectCount = error;
                if (offset == 0) {
                    getView().updateEmptyView(result);
                    getView().setCount(error);
                    getView().getAdapter().setData(result);

                } else {
                    getView().getAdapter().addData(result);
                }

                // offset advances by the number of items received. Two pages of 20 give 40, and an
                // empty page leaves it unchanged.
                offset += result.size();
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject error) {
                getView().hideProgress();
            }
        });

    }
}
