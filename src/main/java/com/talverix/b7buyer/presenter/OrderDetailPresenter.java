/*
 * Drives the order detail screen: it loads one order from the controller, maps the order's issue,
 * order, pay and return tags onto texts and icons in the activity, and runs the payment flow.
 * Loading starts from reload, which needs the order sid held by the view. The share, chat and
 * payment actions read the last loaded order from the order field, which stays null until the
 * first load succeeds. Payment is a chain of callbacks: a method choice sets payType and
 * checkOrder runs, then either the balance-password path or a PayAction runs, and the paths that
 * complete a payment end by reloading the order. A state change found on load sets the shared
 * AppSession.orderStateChanged flag, which the order list fragment reads when it is shown again.
 */
package com.talverix.b7buyer.presenter;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.OrderController;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.Dismissable;
import com.talverix.b7buyer.util.PresenterHolder;
import com.talverix.b7buyer.util.RefreshCallback;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.OrderDetailActivity;
import com.talverix.b7buyer.view.ui.BalanceDialog;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.PasswordEditText;
import com.talverix.b7buyer.view.ui.PaymentPanel;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.StringUtils;

import java.util.List;

public class OrderDetailPresenter extends BasePresenter<OrderDetailActivity, OrderController> {

    /**
     * Pay type chosen in the payment panel. 4 selects balance payment with the pay password. Any
     * other value goes to getOrderPayInfo and then to PayAction, where types 1 and 2 are shown in
     * different ways.
     */
    private int payType;
    private ItemDetail order;
    /**
     * Texts indexed directly by the order state tag. It holds six entries, so tags 0 to 5 map to a
     * text and a tag of 6 or more falls back to the unknown text.
     */
    private String[] orderStateTexts;
    /**
     * Texts indexed by the return tag minus one, so return tags 1 to 3 map to the three entries.
     */
    private String[] backStateTexts;

    public OrderDetailPresenter(OrderDetailActivity view) {
        super(view);
        // The state texts must exist before reload runs, because the load callback indexes into
        // them.
        initStateTexts();
        initModel();
        // Listener fields are instance initializers, which Java runs after super(view) returns and
        // before this body. That is why setListeners wires non-null listeners here.
        setListeners();
        // Loads at once, so the activity must set orderSid and payState before it builds this
        // presenter.
        reload();
    }

    private void initStateTexts() {
        orderStateTexts = new String[]{getView().getString(R.string.order_state_tag_0), getView().getString(R.string.order_state_tag_1),
                getView().getString(R.string.order_state_tag_2), getView().getString(R.string.order_state_tag_3_0),
                getView().getString(R.string.order_state_tag_3_1), getView().getString(R.string.order_state_tag_3_2)};
        backStateTexts = new String[]{getView().getString(R.string.order_back_state_1), getView().getString(R.string.order_back_state_2),
                getView().getString(R.string.order_back_state_3)};
    }

    @Override
    public void initModel() {
        setModel(new OrderController(getView()));
    }

    @Override
    public void setListeners() {
        getView().swipeLayout3.setOnRefreshListener(refreshListener);
        getView().payButton.setOnClickListener(payMethodClickListener);
        getView().moreButton.setOnClickListener(homeClickListener);
        getView().serviceView.setOnClickListener(applyRefundClickListener);
        getView().listView.setOnItemClickListener(goodsItemClickListener);
        getView().iconView.setOnClickListener(payClickListener);
    }

    //------------------------------ listeners ----------------------------//

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onRefresh() {
            reload();
        }
    };

    @Override
    public void reload() {
        // A missing pay state is sent as an empty string. Without an order sid nothing is
        // requested and no progress is shown.
        String mPayState = getView().payState;
        String mOrderSid = getView().orderSid;
        if (StringUtils.isEmpty(mPayState)) {
            mPayState = "";
        }
        if (!StringUtils.isEmpty(mOrderSid)) {
            loadOrder(mOrderSid, mPayState);
        }
    }

    private View.OnClickListener payMethodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the payment panel for the current order; the chosen method comes back through
            // payMethodListener.
            getView().showPriceDialog(payMethodListener, order);
        }
    };

    private PaymentPanel.PayMethodListener payMethodListener = new PaymentPanel.PayMethodListener() {

        @Override
        public void onPayMethodSelected(PayAction payAction) {
            setPayType(payAction.getPayType());
            // First pass through the flow. False means checkOrder is followed by the
            // method-specific payment, not by confirming a finished payment.
            queryOrderState(false);
        }
    };

    private View.OnClickListener homeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Sends the user to the main route with fragment id 0; this screen is not finished
            // here.
            ARouter.getInstance()
                    .build("/app/main")
                    .withInt("mFragmentId", 0)
                    .navigation();
        }
    };

    private Dismissable switchTabCallback = new Dismissable() {

        @Override
        public void dismiss() {
            // Dismissing the service dialog shows the icon that reopens it through
            // payClickListener.
            getView().setIconVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openServiceDialog();
        }
    };

    /**
     * Needs a loaded order. It requests share info but shows the service dialog at once without
     * waiting for it. The share result reaches the view later, and a share-info error is ignored.
     */
    public void openServiceDialog() {
        getModel().getShareInfo(order.getOrderSid(), new Callback<JsonObject, String>() {

            @Override
            public void onResult(JsonObject result, String error) {
                getView().shareMiniProgram(result);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
        getView().showServiceDialog(order.getShareImageUrl(), switchTabCallback, payFinishCallback);
    }

    private RefreshCallback payFinishCallback = new RefreshCallback() {

        @Override
        public void onRefresh() {
            // A refresh from the service dialog asks the view to send its share.
            getView().sendWechatShare();
        }
    };

    private View.OnClickListener applyRefundClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens a support chat tagged with the platform value and the order sid. Building the
            // helper is what starts the chat, so the instance is not kept.
            if (!StringUtils.isEmpty(order)) {
                IMCustomField customField = new IMCustomField();
                customField.setPlatform("501");
                customField.setOrderId(order.getOrderSid());
                new UdeskChatHelper(getView(), customField);
            }
        }
    };


    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getGoodsItemId returns -1 for a row with no goods index. Any other value is cast to
            // int and checked against the adapter items, so an out-of-range index is ignored.
            long index = getView().getGoodsItemId(position);
            if (index != -1) {
                int i = (int) index;
                List<Goods> items = getView().getGoodsAdapter().getItems();
                if (i >= 0 && i <= items.size() - 1) {
                    Goods item = items.get(i);
                    openGoodDetail(item);
                }
            }
        }
    };

    private ConfirmDialog.PositiveListener randomCodeCallback = new ConfirmDialog.PositiveListener() {

        @Override
        public void onPositiveClick() {
            // With no pay password set, the positive button leads to the random code input screen
            // and closes the set-password dialog.
            ARouter.getInstance().build("/app/inputRandomCode").navigation();
            getView().dismissSetPwdDialog();
        }
    };

    private BalanceDialog.BalanceConfirmListener balanceDialogCallback = new BalanceDialog.BalanceConfirmListener() {

        @Override
        public void onConfirm() {
            // The session flag is set before the password check, so a repeat confirm does nothing
            // while the flag stays set; this presenter never clears it.
            if (!AppSession.isFlagN()) {
                AppSession.setFlagN(true);
                BalanceDialog payDialog = getView().payDialog;
                verifyPayPassword(payDialog.passwordEdit);
            }
        }
    };

    //------------------------------methods -----------------------------//

    private void openGoodDetail(Goods item) {
        ARouter.getInstance().build("/app/goodDetail")
                .withInt("shopId", item.getShopId())
                .withInt("spuId", item.getSpuId())
                .navigation();
    }

    private void setPayType(int payType) {
        this.payType = payType;
    }

    private void queryOrderState(final boolean isConfirmPay) {
        // Both passes of the payment flow start by checking the order with the controller. Only a
        // result continues the flow; an error stops it with nothing shown.
        getModel().checkOrder(order, new Callback<String, String>() {

            @Override
            public void onResult(String result, String error) {
                handlePayFlow(isConfirmPay);
            }

            @Override
            public void onError(JsonObject error) {

            }
        });
    }

    private void confirmPayment() {
        // Reports the finished balance payment to the controller. On a result it reloads with an
        // empty pay state and flags the order list to refresh.
        getModel().payFinish(order, new Callback() {

            @Override
            public void onResult(Object result, Object error) {
                loadOrder(order.getOrderSid(), "");
                AppSession.orderStateChanged = true;
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    /**
     * Shows progress and fetches the order. The result callback stores it as the current order and
     * then fills the view section by section. The pay state string is passed through to the
     * controller: it is empty for a plain reload or after confirmPayment, and one of the success
     * strings after startPayment.
     */
    private void loadOrder(final String mOrderId, String mPayState) {
        getView().showProgress();
        getModel().fetchOrderDetail(mOrderId, mPayState, new Callback<ItemDetail, String>() {

            @Override
            public void onResult(ItemDetail result, String error) {
                getView().hideProgress();
                order = result;
                // When sharing is enabled, the first entry opens the service dialog at once, while
                // later loads only show the icon that opens it.
                if (order.getEnableShare() == 1) {
                    if (getView().isFirstIn()) {
                        openServiceDialog();
                    } else {
                        getView().setIconVisibility(View.VISIBLE);
                    }
                }
                int mode = result.getIssueTag();
                // The issue tag picks the send way. 0 sets the buyer mobile and shows person
                // section 0, 1 shows person section 1, and 2 only sets the text. Any other value
                // leaves the send way unchanged.
                getView().setAddressVisibility(mode);
                if (result.getIssueTag() == 0) {
                    getView().setSendWay(getView().getString(R.string.main_mode1));
                    getView().setPersonPhone(result.getBuyerMobile());
                    getView().showPerson(0, result);
                } else if (result.getIssueTag() == 1) {
                    getView().setSendWay(getView().getString(R.string.main_mode2));
                    getView().showPerson(1, result);
                } else if (result.getIssueTag() == 2) {
                    getView().setSendWay(getView().getString(R.string.main_mode3));
                }
                getView().showOrderInfo(result);
                getView().showSendTime(result);
                getView().showConsignee(result);

                int orderState = result.getStateTag();
                int payState = result.getStateTag2();
                int backTag = result.getBackTag();

                // The view holds the state, pay state and return tag known before this load. If
                // any of them differ, the shared flag makes the order list reload when it is shown
                // again.
                if (orderState != getView().getState() || payState != getView().getState2() || backTag != getView().getBackTag()) {
                    AppSession.orderStateChanged = true;
                }

                //送货状态
                if (orderState == 0) {
                    getView().setPayState(orderState);
                } else {
                    getView().setPayState(orderState);
                }

                //订单状态
                if (backTag == 0) {
                    // With no return in progress, tags 3 and 4 get the success text and icon
                    // before the range check. Example: orderState 1 with stateTag2 2 shows the
                    // sending text and the dispatching icon, while orderState 7 shows the unknown
                    // text and leaves the icon as it was.
                    if (orderState == 3 || orderState == 4) {
                        getView().setOrderState(getView().getString(R.string.order_state_tag_3_1));
                        getView().setSendStateIcon(R.mipmap.order_is_success);
                    } else if (orderState >= orderStateTexts.length || orderState < 0) {
                        getView().setOrderState(getView().getString(R.string.order_state_tag_nu_know));
                    } else {
                        if (orderState == 1 && order.getStateTag2() >= 1) {
                            getView().setOrderState(getView().getString(R.string.order_state_sending));
                        } else {
                            getView().setOrderState(orderStateTexts[orderState]);
                        }
                        switch (orderState) {
                            case 0:
                                getView().setSendStateIcon(R.mipmap.order_wait_pay);
                                break;
                            case 1:
                                if (payState == 0) {
                                    getView().setSendStateIcon(R.mipmap.order_is_pay);
                                } else {
                                    getView().setSendStateIcon(R.mipmap.order_dispatching);
                                }
                                break;
                            case 2:
                                getView().setSendStateIcon(R.mipmap.order_is_send);
                                break;
                            case 3:
                            case 4:
                                getView().setSendStateIcon(R.mipmap.order_is_success);
                                break;
                            case 5:
                                // State 5 hides the send-state icon instead of setting one.
                                getView().setSendStateVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // Return tags start at 1, so the tag is shifted to a zero-based index.
                    // Example: backTag 2 becomes 1 and shows the second return text with the
                    // success icon. backTag 3 becomes 2 and sets only the text. backTag 4 becomes
                    // 3, which is out of range and shows the unknown text.
                    backTag -= 1;
                    if (backTag >= backStateTexts.length || backTag < 0) {
                        getView().setOrderState(getView().getString(R.string.order_state_tag_nu_know));
                    } else {
                        getView().setOrderState(backStateTexts[backTag]);
                        if (backTag == 0) {
                            getView().setSendStateIcon(R.mipmap.order_state_backing);
                        } else if (backTag == 1) {
                            getView().setSendStateIcon(R.mipmap.order_state_back_success);
                        }
                    }
                }

                List<Goods> goodsList = order.getGoodsList();
                // The adapter list is replaced on each successful load, and the goods item click
                // listener indexes into this list.
                getView().getGoodsAdapter().setItems(goodsList);
            }

            @Override
            public void onError(JsonObject error) {
                // On error only the progress is hidden; the order field keeps the previous order,
                // or null.
                getView().hideProgress();
            }
        });
    }

    /**
     * Example: payType 4 with no pay password set shows the set-password dialog. With a password
     * set it shows the balance dialog, whose confirm verifies the password and comes back here
     * with isConfirmPay true to call confirmPayment.
     */
    private void handlePayFlow(boolean isConfirmPay) {
        if (isConfirmPay) {
            confirmPayment();
        } else if (payType == 4) {
            if (AppSession.getPayPwdSet() == 0) {
                getView().showSetPwdDialog(randomCodeCallback);
            } else {
                getView().showBalanceDialog(balanceDialogCallback);
            }
        } else {
            requestPayment();
        }
    }

    private void verifyPayPassword(final PasswordEditText passwordEdit) {
        // The password is trimmed before it is sent. A failed check clears the field so the user
        // can type it again.
        String payPwd = passwordEdit.getText().toString().trim();
        getModel().checkPayPwd(payPwd, new Callback() {

            @Override
            public void onResult(Object result, Object error) {
                onPasswordVerified();
            }

            @Override
            public void onError(JsonObject error) {
                passwordEdit.setText("");
            }
        });
    }

    private void onPasswordVerified() {
        // Closes the balance dialog and runs the second pass, which checks the order again and
        // then confirms payment.
        getView().dismissPayDialog();
        queryOrderState(true);
    }

    private void requestPayment() {
        // Fetches the payment parameters for the chosen type and hands them to PayAction. An error
        // ends the flow with nothing shown.
        getModel().getOrderPayInfo(order, payType, new Callback<JsonObject, String>() {

            @Override
            public void onResult(JsonObject result, String error) {
                startPayment(result, payType);
            }

            @Override
            public void onError(JsonObject error) {
            }
        });
    }

    private void startPayment(JsonObject params, Integer payResult) {
        PayAction payAction = new PayAction(getView());
        payAction.setPayType(payResult.intValue());
        payAction.setParams(params);
        payAction.setListener(new PayAction.PayCallback() {

            @Override
            public void onSuccess(int payType) {
                // Type 2 reports the first success string and any other type the second. Either
                // one becomes the pay state for the reload.
                String mPayState = payType == 2 ? "ali_pay_success" : "wx_pay_success";
                loadOrder(order.getOrderSid(), mPayState);
            }

            @Override
            public void onFail(int payType) {
            }

            @Override
            public void onPending(int payType) {

            }
        });
        // Binds the action to the presenter's lifecycle helper. Type 1 registers the action before
        // showing it, and type 2 is shown with the extra argument 2. Any other type is bound but
        // not shown.
        PresenterHolder holder = lifecycleHelper.bind(payAction);
        if (payResult.intValue() == 1) {
            payAction.register();
            holder.isShown(payAction);
        } else if (payResult.intValue() == 2) {
            holder.isShownAt(payAction, 2);
        }
    }

    /**
     * Page strings for this screen. The category joins a fixed prefix with the view's order sid.
     */
    @Override
    String pageTitle() {
        return "订单详情页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "订单编号=".concat(getView().orderSid);
    }
}
