/*
 * Shows the list of income and expense records, paging through SpecApi by offset. reload resets to
 * the first page and shows a progress indicator; the constructor, pull-to-refresh and onViewClick2
 * all call it. Load-more calls loadBills directly, so it continues from the current offset.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.SpecApi;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.MoneyBillActivity;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 *- Describe: 明细
 */
public class MoneyBillPresenter extends BasePresenter<MoneyBillActivity, SpecApi> {
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };
    /**
     * Loads the next page from the offset left by the last result.
     */
    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadBills();
        }
    };

    public MoneyBillPresenter(MoneyBillActivity view) {
        super(view);
        initModel();
        setListeners();
        reload();
    }
    @Override
    String pageTitle() {
        return "收支明细页";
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
        setModel(new SpecApi(getView()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().getRecyclerView().setOnLoadMoreListener(loadMoreListener);
    }

    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    @Override
    public void reload() {
        // offset must be zero before loading so that the callback replaces the list instead of
        // appending to it.
        offset = 0;
        getView().showProgress();
        loadBills();
    }

    private void loadBills() {
        getModel().loadBills(offset, new Callback<JsonArray, String>() {
            @Override
            public void onResult(JsonArray array, String code) {
                // 第一页替换数据，之后的页追加
                if (offset == 0) {
                    getView().getAdapter().setBills(array);
                    getView().showNullView(array);
                } else {
                    getView().getAdapter().appendBills(array);
                }
                // offset advances by the rows received: a first page of 20 makes the next request
                // start at 20, and an empty page leaves it unchanged.
                offset += array.length();
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject request) {
                // On error only the progress indicator is hidden; offset and the list stay as they
                // were, so the next load asks for the same page.
                getView().hideProgress();
            }
        });
    }


}
