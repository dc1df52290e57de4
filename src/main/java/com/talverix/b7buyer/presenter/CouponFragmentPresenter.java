/*
 * Loads a paged ticket list for the fragment's status through getTicketList, with the shared
 * offset field as the next start. reload, pull-to-refresh and onViewClick2 all restart at offset 0
 * and replace the adapter data. Load-more sends the current offset and appends the result. Replies
 * are applied against whatever offset holds when they arrive.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.api.CommentListApi;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.view.CouponFragment;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * Paged coupon list for getView().status.
 */
public class CouponFragmentPresenter extends BasePresenter<CouponFragment, CommentListApi> {
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            reload();
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadCoupons(getView().status);
        }
    };

    public CouponFragmentPresenter(CouponFragment view) {
        super(view);
        initModel();
        setListeners();
        reload();
    }

    /**
     * Visibility changes trigger no load. Data comes only from construction, refresh, load-more
     * and onViewClick2.
     */
    @Override
    public void onFragmentHidden() {

    }

    @Override
    String pageTitle() {
        return "";
    }

    @Override
    String pageSubtitle() {
        return "";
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
        // The model is built from the fragment's activity, so the fragment must be attached when
        // this presenter is created.
        setModel(new CommentListApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public void reload() {
        offset = 0;
        getView().showProgress();
        loadCoupons(getView().status);
    }


    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    /**
     * Both callers pass getView().status here. For example, a first page of 10 sets offset to 10
     * and the next load-more asks from 10, while an empty page leaves offset where it was.
     */
    private void loadCoupons(int couponId) {
        getModel().getTicketList(couponId, offset, new Callback<JsonArray, String>() {
            @Override
            public void onResult(JsonArray coupons, String s) {
                // Only the first page updates the empty state and replaces the data.
                if (offset == 0) {
                    getView().updateEmptyState(coupons);
                    getView().getAdapter().setData(coupons);
                } else {
                    getView().getAdapter().appendData(coupons);
                }
                offset += coupons.size();
                getView().hideProgress();
            }

            @Override
            public void onError(JsonObject err) {
                getView().hideProgress();
            }
        });
    }
}
