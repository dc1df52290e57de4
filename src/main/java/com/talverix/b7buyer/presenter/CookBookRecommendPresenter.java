/*
 * Shows a paged list of recommended cookbooks for the activity's goodsSpuId, with the shared
 * offset field as the start of the next page. reload and pull-to-refresh restart at offset 0 and
 * replace the adapter items. Load-more requests the page at the current offset and appends it.
 * Each reply is checked against the offset it was requested with, so pages that arrive after a
 * reset are dropped. Tapping a row opens the cookbook detail route for that row's id, and the more
 * view opens the recipe list route.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.CookbookFeedApi;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.view.CookBookRecommendActivity;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public class CookBookRecommendPresenter extends BasePresenter<CookBookRecommendActivity, CookbookFeedApi> {
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // reload also resets offset and shows progress. hideProgress here runs right after
            // the request is sent, before the page arrives.
            offset = 0;
            reload();
            getView().hideProgress();
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadCookbooks();
        }
    };
    private View.OnClickListener recipeListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/recipeList")
                    .navigation();
        }
    };

    /**
     * setListeners needs the activity's moreView, swipeLayout and recyclerView, and reload needs
     * the model, so this order must hold.
     */
    public CookBookRecommendPresenter(CookBookRecommendActivity activity) {
        super(activity);
        initModel();
        setListeners();
        reload();
    }

    @Override
    String pageTitle() {
        return "推荐菜谱列表页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return  "";
    }

    @Override
    public void initModel() {
        setModel(new CookbookFeedApi(getView()));
    }

    @Override
    public void reload() {
        getView().showProgress();
        offset = 0;
        loadCookbooks();
    }

    @Override
    protected void bindItem(Object item, HasView holder) {
        final CookbookDetail cookbook = (CookbookDetail) item;
        CookBookRecommendActivity.RecommendViewHolder viewHolder = (CookBookRecommendActivity.RecommendViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from this row's captured item and is passed as mCookbookId.
                int cookbookId = cookbook.getCookbookId();
                ARouter.getInstance().build("/app/cookbook")
                        .withInt("mCookbookId",cookbookId)
                        .navigation();
            }
        });
    }

    @Override
    public void setListeners() {
        getView().moreView.setOnClickListener(recipeListClickListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
    }

    private void loadCookbooks() {
        // Captured so the reply can tell whether a refresh has moved offset since this request.
        // For example, a load-more sent at 20 whose reply arrives after a refresh set offset back
        // to 0 is ignored.
        final int requestOffset = offset;
        getModel().listCookbookPage(getView().goodsSpuId, offset,
                new Callback<List<CookbookDetail>, String>() {
                    @Override
                    public void onResult(List<CookbookDetail> cookbooks, String s) {
                        // A reply for a page requested before the offset changed is outdated.
                        if (requestOffset != offset) {
                            // Returning here also skips hideProgress for this reply.
                            return;
                        }
                        // Only the first page updates the empty view and replaces the items; later
                        // pages append.
                        if (offset == 0) {
                            getView().updateEmptyView(cookbooks);
                            getView().getAdapter().setItems(cookbooks);
                        } else {
                            getView().getAdapter().addItems(cookbooks);
                        }
                        // The next page starts after what was received. An empty page leaves
                        // offset unchanged, so the next load-more asks for the same start again.
                        offset += cookbooks.size();
                        getView().hideProgress();
                    }

                    @Override
                    public void onError(JsonObject err) {
                        getView().hideProgress();
                    }
                });
    }
}
