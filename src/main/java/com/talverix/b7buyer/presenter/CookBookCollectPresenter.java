/*
 * Manages the list of collected cookbooks. It pages them from CookbookListApi using the inherited
 * offset, lets each row open its cookbook, and removes a collection after a confirm dialog. A
 * refresh or page resume restarts at offset 0, and load-more continues from the current offset. A
 * successful removal deletes the item locally and moves offset back by one instead of reloading.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.CookbookListApi;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.view.CookBookCollectFragment;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class CookBookCollectPresenter extends BasePresenter<CookBookCollectFragment, CookbookListApi> {
    public CookBookCollectPresenter(CookBookCollectFragment view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    public void onPageResume() {
        // Each resume reloads from the first page, so the list is fetched again every time the
        // page comes back.
        reload();
    }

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
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
    }

    @Override
    public void initModel() {
        setModel(new CookbookListApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        // The empty-view button opens the recipe list and closes the host activity.
        getView().nullViewButton.setOnClickListener(recipeClickListener);
    }

    /**
     * A refresh restarts paging from 0. Load-more reuses loadCookbooks with the current offset.
     */
    @Override
    public void reload() {
        offset = 0;
        getView().showProgress();
        loadCookbooks();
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
            loadCookbooks();
        }
    };

    private View.OnClickListener recipeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/recipeList").navigation();
            getView().finishHostActivity();
        }
    };

    @Override
    protected void bindItem(Object item, HasView holder) {
        final CookbookDetail cookbook = (CookbookDetail) item ;
        final CookBookCollectFragment.CollectViewHolder itemHolder = (CookBookCollectFragment.CollectViewHolder) holder;
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/app/cookbook")
                        .withInt("mCookbookId",cookbook.getCookbookId())
                        .navigation();
            }
        });

        itemHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when delete is tapped rather than when the row was bound,
                // so it matches the row's current place.
                confirmCancelCollect(itemHolder.getPosition());
            }
        });
    }

    private void confirmCancelCollect(final int position) {
        getView().showDeleteDialog(new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                // Removal runs asynchronously; the dialog is dismissed right away without waiting
                // for the server.
                onCookBookRemove(position);
                getView().dismissDeleteDialog();
            }
        });
    }

    private void loadCookbooks() {
        getModel().listCookbooks(offset, new Callback<List<CookbookDetail>, Integer>() {
            @Override
            public void onResult(List<CookbookDetail> result, Integer queryAmount) {
                // collectCount is refreshed from every page's total, but the visible count label
                // is only set on the first page.
                getView().collectCount = queryAmount;
                if (offset == 0) {
                    getView().getAdapter().setItems(result);
                    getView().setCollectAmount(queryAmount);
                    getView().showEmptyView(result);
                } else {
                    getView().getAdapter().addItems(result);
                }
                // offset grows by each page's size; an empty page leaves it unchanged.
                offset += result.size();
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject error) {
                getView().hideProgress();
            }
        });
    }

    private void onCookBookRemove(int position) {
        List<CookbookDetail> cookbooks = getView().getCookBooks();
        // Positions outside the current list are ignored.
        if (position <= cookbooks.size() - 1 && position >= 0) {
            CookbookDetail cookbook = cookbooks.get(position);
            cancelCollect(cookbook, cookbooks);
        }
    }

    private void cancelCollect(final CookbookDetail cookbook, final List<CookbookDetail> cookbooks) {
        getModel().removeCookbook(cookbook.getCookbookId(), new Callback<String, String>() {
            @Override
            public void onResult(String result, String topic) {
                // If the fragment is no longer added, the result is dropped and neither the list
                // nor offset changes.
                if (getView().isAdded()) {
                    if (cookbooks.contains(cookbook)) {
                        cookbooks.remove(cookbook);
                    }
                    getView().getAdapter().setItems(cookbooks);
                    // Removing one item shifts every later server row back by one, so offset drops
                    // by one: with 20 shown and one removed, the next page is requested from 19.
                    offset--;
                    getView().decreaseCollectCount();
                    getView().showEmptyView(cookbooks);
                }
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }
}
