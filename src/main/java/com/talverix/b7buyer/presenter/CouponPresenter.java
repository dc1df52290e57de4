/*
 * Gives the coupon activity a CommentListApi model and its page title. The constructor follows the
 * usual order of initModel, setListeners and reload.
 */
package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.api.CommentListApi;
import com.talverix.b7buyer.view.CouponActivity;

/**
 * Coupon page backed by CommentListApi. reload and setListeners are empty, so the constructor
 * loads nothing.
 */
public class CouponPresenter extends BasePresenter<CouponActivity, CommentListApi> {

    public CouponPresenter(CouponActivity view) {
        super(view);
        initModel();
        setListeners();
        reload();
    }

    @Override
    String pageTitle() {
        return "我的优惠券";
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
    public void reload() {

    }

    @Override
    public void initModel() {
        // The activity itself is the model's argument, whereas the fragment presenter passes
        // getActivity().
        setModel(new CommentListApi(getView()));
    }

    @Override
    public void setListeners() {

    }
}
