/*
 * Drives one order list fragment: it pages orders from the controller, fills the adapter, and
 * binds per-row buttons for the detail, cancel, comment, return, rebuy and call-shop actions. The
 * inherited offset counts the items already loaded. reload resets it to 0 and fetches the counters
 * and the first page, while load-more fetches the next page from the current offset. Opening a
 * detail clears autoLoad, so the next show reloads only if the shared AppSession.orderStateChanged
 * flag was set, which the detail presenter sets on a state change. The rebuy action and the
 * empty-view button route elsewhere through ARouter and finish the host activity.
 */
package com.talverix.b7buyer.presenter;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.OrderListController;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.TextCallback;
import com.talverix.b7buyer.view.OrderListActivity;
import com.talverix.b7buyer.view.OrderListFragment;
import com.talverix.b7buyer.view.PermissionActivity;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.StringUtils;

import java.util.List;

public class OrderListFragmentPresenter extends BasePresenter<OrderListFragment, OrderListController> {

    /**
     * Page size sent with each list request. The offset grows by the number of items actually
     * returned, not by this value.
     */
    private int pageSize = 20;
    /**
     * True means each show of the fragment reloads. It is false only for the first show after
     * opening an order detail.
     */
    private boolean autoLoad = true;

    public OrderListFragmentPresenter(OrderListFragment view) {
        super(view);
        initModel();
        setListeners();
    }

    @Override
    public void onPageResume() {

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
        // Example: after a detail is opened, autoLoad is false. On return the list reloads only if
        // the flag is set, the flag is cleared, and autoLoad goes back to true so later shows
        // reload again.
        if (autoLoad) {
            if (isLazyLoad) {
                // Progress is shown only for a lazy load; loadOrderPage hides it on result or
                // error.
                getView().showProgress();
            }
            reload();
        } else {
            if (AppSession.orderStateChanged) {
                reload();
                AppSession.orderStateChanged = false;
            }
            autoLoad = true;
        }
    }

    @Override
    public void initModel() {
        setModel(new OrderListController(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        getView().recyclerView.setOnLoadMoreListener(loadMoreListener);
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().nullViewButton.setOnClickListener(backClickListener);
        getView().getAdapter().setItemListener(itemClickListener);
    }

    @Override
    protected void bindItem(final Object item, HasView hasView) {
        // The casts expect the adapter to pass an ItemDetail with an OrderViewHolder. Listeners
        // are set again on each bind so they capture the order now shown in the row.
        final OrderListFragment.OrderViewHolder orderHolder = (OrderListFragment.OrderViewHolder) hasView;
        final ItemDetail order = (ItemDetail) item;
        orderHolder.buyerState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dispatchOrderAction(order, orderHolder);
            }
        });
        orderHolder.evaluateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleOrderAction(order, orderHolder);
            }
        });
        orderHolder.callShopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone is handed to the activity even when it is empty. The confirm dialog
                // appears only for a non-empty number, and its positive button requests the call
                // permission before closing the dialog.
                OrderListActivity activity = (OrderListActivity)getView().getActivity();
                if (activity != null) {
                    activity.setPhone(order.getIssueMobile());
                }
                if (!StringUtils.isEmpty(order.getIssueMobile())) {
                    getView().showConfirmDialog(order.getIssueMobile(), new ConfirmDialog.PositiveListener() {
                        @Override
                        public void onPositiveClick() {
                            requestCallPermission();
                            getView().dismissConfirmDialog();
                        }
                    });
                }
            }
        });
    }

    //------------------------------listeners ---------------------------//

    private ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            List<ItemDetail> items = getView().getOrders();
            // The bounds check ignores a click position that no longer fits the current list.
            if (position <= items.size() - 1 && position >= 0) {
                ItemDetail order = items.get(position);
                openOrderDetail(order);
                // Set after navigating, so that returning from the detail does not reload unless
                // an order changed.
                autoLoad = false;
            }
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            reload();
        }

    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Continues from the current offset, and the result is appended. If the first page was
            // empty, offset is still 0, so the result replaces the list instead.
            loadOrderPage();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Goes to the main route with fragment id 0 and then closes the activity hosting this
            // fragment.
            ARouter.getInstance()
                    .build("/app/main")
                    .withInt("mFragmentId", 0)
                    .navigation();
            getView().finishHostActivity();
        }
    };

    //-------------------------methods ----------------------------//

    private void requestCallPermission() {
        ((PermissionActivity) getView().getActivity()).checkPermissions(
                AppConstants.CALL_PHONE_PERMISSIONS,
                2,
                2);
    }

    private void handleOrderAction(ItemDetail order, OrderListFragment.OrderViewHolder orderHolder) {
        int state = order.getStateTag();
        // The order is marked viewed before either action runs.
        order.markViewed();
        // In state 0 the button cancels after confirmation; any other state opens the comment
        // screen for the order sid.
        if (state == 0) {
            confirmCancelOrder(order, orderHolder);
        } else {
            openComment(order.getOrderSid());
        }
    }

    private void confirmCancelOrder(final ItemDetail order, OrderListFragment.OrderViewHolder orderHolder) {
        getView().showCancelDialog(new ConfirmDialog.PositiveListener() {

            @Override
            public void onPositiveClick() {
                // On a result the dialog closes and the whole list reloads from offset 0. An error
                // leaves the dialog open.
                getModel().cancelOrder(order.getOrderSid(), new Callback<String, String>() {

                    @Override
                    public void onResult(String result, String error) {
                        getView().dismissCancelDialog();
                        reload();
                    }

                    @Override
                    public void onError(JsonObject error) {

                    }
                });
            }
        });
    }

    private void openComment(String mOrderSid) {
        ARouter.getInstance().build("/app/comment")
                .withString("mOrderId", mOrderSid)
                .navigation();
    }

    private void dispatchOrderAction(ItemDetail order, OrderListFragment.OrderViewHolder orderHolder) {
        int state = order.getStateTag();
        int payState = order.getStateTag2();
        int backTag = order.getBackTag();
        // Example: state 1 with pay state 0 and no return opens the return dialog. State 1 with a
        // pay state or return tag above 0, and states 2 to 5, go through the market check to
        // rebuy. State 0 opens the detail, and any other state does nothing.
        switch (state) {
            case 0:
                openOrderDetail(order);
                break;
            case 1:
                if (payState > 0 || backTag > 0) {
                    checkMarketAndOpen(order);
                } else {
                    showRefundDialog(orderHolder, order);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                checkMarketAndOpen(order);
                break;
        }
    }

    private void showRefundDialog(final OrderListFragment.OrderViewHolder orderHolder, final ItemDetail order) {
        getView().showOrderActionDialog(order, new TextCallback() {

            @Override
            public void onText(String reason) {
                // The reason typed in the dialog is passed straight to the return request.
                submitRefund(orderHolder, order, reason);
            }
        });

    }

    private void submitRefund(final OrderListFragment.OrderViewHolder orderHolder, final ItemDetail order, String reason) {
        getModel().applyBack(order, reason, new Callback<String, String>() {

            @Override
            public void onResult(String result, String error) {
                getView().showError(getView().getString(R.string.main_apply_susses));
                // Updates the order locally instead of reloading. Return tag 1 makes the next tap
                // on this row take the market check path instead of the return dialog, and only
                // this row is redrawn.
                order.setBackTag(1);
                getView().recyclerView.notifyItemChangedAt(orderHolder.getPosition());
            }

            @Override
            public void onError(JsonObject error) {

            }
        });
    }

    private void checkMarketAndOpen(ItemDetail order) {
        String orderSid = order.getOrderSid();
        int marketId = order.getMarketIid();
        // Rebuy runs only when the order's market matches the session's; otherwise an error text
        // is shown.
        if (AppSession.getMarketIid() != marketId) {
            getView().showError(getView().getString(R.string.order_no_in_market));
        } else {
            returnToHome(orderSid);
        }
    }

    private void returnToHome(String mOrderId) {
        // On a result it goes to the main route with fragment id 3 and finishes the host activity.
        // On error nothing happens.
        getModel().rebuyOrder(mOrderId, new Callback<String, String>() {

            @Override
            public void onResult(String result, String error) {
                ARouter.getInstance()
                        .build("/app/main")
                        .withInt("mFragmentId", 3)
                        .navigation();
                getView().finishHostActivity();
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    @Override
    public void reload() {
        // The offset must be reset before loadOrderPage so that its result replaces the list
        // rather than being appended.
        offset = 0;
        loadOrderCounts();
        loadOrderPage();
    }

    @Override
    protected void onViewClick2(View v) {
        reload();
    }

    private void openOrderDetail(ItemDetail order) {
        // Passes the order sid plus its state, pay state and return tag as route extras.
        ARouter.getInstance().build("/app/orderDetail")
                .withString("mOrderSid", order.getOrderSid())
                .withInt("mState", order.getStateTag())
                .withInt("mState2", order.getStateTag2())
                .withInt("mBackTag", order.getBackTag())
                .navigation();
    }

    private void loadOrderCounts() {
        getModel().fetchOrderSummary(new Callback<JsonObject, String>() {

            @Override
            public void onResult(JsonObject result, String error) {
                // Only three counters from the summary are read, and they go unchanged to the
                // view's dots.
                int data1 = result.getInt("data1");
                int data3 = result.getInt("data3");
                int data4 = result.getInt("data4");
                getView().updateDots(data1, data3, data4);

            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    private void loadOrderPage() {
        getModel().fetchOrderList(getView().getOrderType(), offset, pageSize, new Callback<List<ItemDetail>, String>() {

            @Override
            public void onResult(List<ItemDetail> result, String error) {
                // For the first page it toggles the empty view and replaces the adapter list;
                // later pages are appended.
                if (offset == 0) {
                    getView().toggleEmptyView(result);
                    getView().getAdapter().setOrders(result);
                } else {
                    getView().getAdapter().addOrders(result);
                }

                // Example: a first page of 20 items makes offset 20, and a next page of 7 makes it
                // 27.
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
