/*
 * Presenter for the order list activity. It only installs an OrderListController built from the
 * view, registers no listeners, and supplies a fixed title with an empty subtitle and category.
 */
package com.talverix.b7buyer.presenter;

import com.talverix.b7buyer.api.OrderListController;
import com.talverix.b7buyer.view.OrderListActivity;

public class OrderListActivityPresenter extends BasePresenter<OrderListActivity,OrderListController> {

    public OrderListActivityPresenter(OrderListActivity view) {
        super(view);
        initModel();
    }

    @Override
    public void initModel() {
        setModel(new OrderListController(getView()));
    }

    @Override
    public void setListeners() {

    }

    @Override
    String pageTitle() {
        return "订单列表页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

}
