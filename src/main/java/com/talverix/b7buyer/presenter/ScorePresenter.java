/*
 * Shows the user's score list in pages. reload resets offset to 0, shows progress and has
 * loadScores ask OrderApi for the page starting at offset. The shared pageCallback replaces the
 * list and updates the empty view on the first page, appends later pages, and advances offset by
 * the page size. Pull-to-refresh and onViewClick2 reload, and reaching the end of the list loads
 * the next page.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.api.OrderApi;
import com.talverix.b7buyer.view.ScoreActivity;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * 我的积分
 */

public class ScorePresenter extends BasePresenter<ScoreActivity, OrderApi> {
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override public void onRefresh() {
            reload();
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override public void onLoadMore() {
            loadScores();
        }
    };

    private Callback<JsonArray, String> pageCallback = new Callback<JsonArray, String>() {
        @Override public void onResult(JsonArray data, String type) {
            // An offset of 0 means a reload such as a pull-to-refresh, and only then is the empty
            // view updated.
            if (offset == 0) {
                getView().getAdapter().setScoreData(data);
                getView().updateEmptyView(data);
            } else {
                getView().getAdapter().appendScoreData(data);
            }
            // E.g. with 20-row pages, offset goes 0, 20, 40; an empty page leaves it unchanged, so
            // the next load-more asks for the same offset.
            offset += data.size();
            getView().hideProgress();
        }

        @Override public void onError(JsonObject response) {
            // offset is left unchanged, so a later load-more asks for the same page again.
            getView().hideProgress();
        }
    };

    @Override public void reload() {
        offset = 0;
        getView().showProgress();
        loadScores();
    }

    private void loadScores() {
        getModel().getScoreList(offset, pageCallback);
    }

    @Override String pageTitle() {
        return "我的积分页";
    }

    @Override String pageSubtitle() {
        return "";
    }

    @Override String pageCategory() {
        return "";
    }

    public ScorePresenter(ScoreActivity activity) {
        super(activity);
        initModel();
        setListeners();
        reload();
    }

    @Override public void initModel() {
        setModel(new OrderApi(getView()));
    }

    @Override public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().getRecyclerView().setOnLoadMoreListener(loadMoreListener);
    }

    @Override protected void onViewClick2(View view) {
        reload();
    }
}
