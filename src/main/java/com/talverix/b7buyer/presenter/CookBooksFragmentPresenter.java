/*
 * Connects a recipe-list fragment to RecipeListApi and pages through the recipes using the offset
 * field. The first load happens through reload, which runs only while the fragment's list is
 * empty. Pull-to-refresh resets the offset to 0, and load-more continues from the current offset.
 * Every load ends in loadRecipes, whose offset decides whether the result replaces or extends the
 * adapter's items. Tapping an item navigates through ARouter to the cookbook page.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.RecipeListApi;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.view.CookBooksFragment;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

/**
 * Paged recipe list for one category, shown inside a fragment.
 */
public class CookBooksFragmentPresenter extends BasePresenter<CookBooksFragment, RecipeListApi> {

    /**
     * Resetting offset before loading makes loadRecipes replace the items instead of appending
     * them.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh skips the guard in reload and always reloads from the first page.
            offset = 0;
            getView().showProgress();
            loadRecipes();
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Load-more shows no progress indicator. It reuses the current offset, so the next
            // page starts right after the recipes already received.
            loadRecipes();
        }
    };

    /**
     * The constructor does not load anything. Data arrives through onFragmentShown or pull-to-refresh.
     */
    public CookBooksFragmentPresenter(CookBooksFragment view) {
        super(view);
        // initModel must run before any load, because loadRecipes reads getModel(). setListeners
        // needs the fragment's swipeLayout and recyclerView to be set already, or it fails on
        // null.
        initModel();
        setListeners();
    }

    public void onFragmentPause() {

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
        // Both arguments are ignored. Every call goes through the guard in reload.
        reload();
    }

    @Override
    public void reload() {
        List<CookbookDetail> cookBooks = getView().cookBooks;
        // Loads only while getView().cookBooks is null or empty, so showing the fragment again
        // does not fetch it again.
        if (cookBooks == null || cookBooks.size() < 1) {
            getView().showProgress();
            loadRecipes();
        }
    }

    @Override
    public void initModel() {
        // The model is built from the host activity.
        setModel(new RecipeListApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    protected void bindItem(Object item, HasView holder) {
        final CookbookDetail cookbook = (CookbookDetail) item;
        CookBooksFragment.CookBooksViewHolder viewHolder = (CookBooksFragment.CookBooksViewHolder) holder;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cookbookId = cookbook.getCookbookId();
                // The path's first segment, app, is the group that ARouter$$Root$$app registers.
                // The recipe id travels as the int extra "mCookbookId".
                ARouter.getInstance().build("/app/cookbook")
                        .withInt("mCookbookId",cookbookId)
                        .navigation();
            }
        });
    }

    private void loadRecipes() {
        // The category comes from the fragment and the offset from the current paging position.
        getModel().loadRecipes(getView().getCategoryId(), offset,
                new Callback<List<CookbookDetail>, String>() {
                    @Override
                    public void onResult(List<CookbookDetail> recipes, String s) {
                        // Offset 0 replaces the items and updates the empty view. Any other offset
                        // appends.
                        if (offset == 0) {
                            getView().showEmptyView(recipes);
                            getView().getAdapter().setItems(recipes);
                        } else {
                            getView().getAdapter().addItems(recipes);
                        }
                        // Advances by the number of recipes received. An empty page leaves offset
                        // unchanged.
                        offset += recipes.size();
                        // For example, a first page of 20 sets offset to 20, and the next
                        // load-more requests offset 20 and appends.
                        getView().hideProgress();
                    }

                    @Override
                    public void onError(JsonObject err) {
                        // On error only the progress is hidden and offset is left unchanged, so
                        // the next refresh or load-more repeats the same page.
                        getView().hideProgress();
                    }
                });
    }


}
