/*
 * Loads one order from the server, copies the JSON into an ItemDetail and fills the header, footer
 * and status views of an OrderDetailActivity. It also drives payment: the payment panel's listener
 * records the pay type and asks the server to check the order, then startPay sends the flow to
 * balance payment (after a password dialog), Alipay (a background PayTask whose result comes back
 * through a Handler) or WeChat (whose result arrives as a broadcast). Every successful payment
 * path ends by calling loadOrder again, so the screen redraws from fresh server data. The order
 * field stays null until the first parseOrder, so the payment methods need a loaded order first.
 */
package com.talverix.b7buyer.presenter2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.IMCustomField;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.util.AliPayResult;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.util.UdeskChatHelper;
import com.talverix.b7buyer.view.OrderDetailActivity;
import com.talverix.b7buyer.view.ui.BalanceDialog;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.PasswordEditText;
import com.talverix.b7buyer.view.ui.PaymentPanel;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class OrderDetailPresenter extends BasePresenter {



    /**
     * The message.what value used to route the Alipay result from the worker thread to
     * aliPayHandler.
     */
    private static final int MSG_ALI_PAY = 1;

    private RelativeLayout sendStateLayout;
    private ImageView sendStateIcon;
    private LinearLayout addressLayout;
    private TextView sendWayText;
    private TextView personAddress;
    private TextView personName;
    private TextView personPhone;
    private TextView sendPerson;
    private TextView orderSid;
    private TextView orderState;
    private TextView couponText;
    private TextView goodsPrice;
    private TextView sendMoney;
    private TextView orderPriceView;
    private TextView orderSidSecondary;
    private TextView createTime;
    private TextView sendTime;
    private TextView realPay;
    private TextView consigneeText;
    private LinearLayout consigneeLayout;
    private Button payButton;

    private SwipeToLoadLayout swipeLayout;
    private View parentView;

    /**
     * The same "order_price" field as orderPrice, kept as Money so it can be handed to the payment
     * panel.
     */
    private Money orderPriceAmount;
    /**
     * Rebuilt as a new ItemDetail by each parseOrder, so goods from an earlier load are never
     * carried into a reload.
     */
    private ItemDetail order;
    private BroadcastReceiver payResultReceiver;
    private IWXAPI wxApi;

    /**
     * Labels indexed directly by payState in bindOrderViews; six entries, so indexes 0 to 5 are
     * valid.
     */
    private String[] orderStateTags;
    private String orderPrice;
    private BalanceDialog passwordDialog;//余额支付时的密码弹窗
    /**
     * 1 WeChat, 2 Alipay, 4 balance; it stays 0 until a method is picked, and dispatchPay does
     * nothing for any value other than 1 or 2.
     */
    private int payType = 0;
    private PaymentPanel paymentPanel;
    /**
     * Labels indexed by backTag minus one, so backTag 1 to 3 map to entries 0 to 2.
     */
    private String[] backStateTags;
    private OrderDetailActivity activity;


    /**
     * initData must run before initViews, because initViews sets the listener on the paymentPanel
     * that initData creates; payMethodListener is a field initializer, so it already exists when
     * the constructor body runs.
     */
    public OrderDetailPresenter(OrderDetailActivity activity) {

        this.activity = activity;
        initData();
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void reloadOrder(String orderSid, String source ){
        loadOrder(orderSid,source);
    }
    /**
     * Clearing the field makes a second call do nothing instead of unregistering a receiver that
     * is already gone.
     */
    public void unregisterReceiver(){
        if (payResultReceiver != null) {
            this.activity.unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }

    }
    /**
     * Routes to the main screen with fragment id 0 through ARouter.
     */
    public void goToMain(){
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/main")
                .withInt("mFragmentId", 0)
                .navigation();
    }
    /**
     * Routes to the goods detail screen and passes the shop and spu ids of the given goods.
     */
    public void goToGoodDetail(Goods goods){
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/goodDetail")
                .withInt("shopId", goods.getShopId())
                .withInt("spuId", goods.getSpuId())
                .navigation();
    }

    /**
     * 根据订单sid获取订单详情
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadOrder(String orderSid, String source) {
        // On success the loading indicator is hidden at the end of parseOrder, after binding; on
        // failure it is hidden right away, and the views keep their old content.
        showLoading();
        api.getOrderInfo(activity,orderSid, source, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                parseOrder(json);
            }

            @Override
            public void onFailure(JsonObject json) {
                hideLoading();
            }
        });
    }

    /**
     * Opens the panel over parentView; the flow goes on in payMethodListener once the user picks a
     * method.
     */
    public void showPaymentPanel(){
        paymentPanel.show(parentView);
    }

    /**
     * 设置支付方式
     * @param type 1.微信支付,2.支付宝支付,4.余额支付
     */
    private void setPayType(int type) {
        payType = type;
    }

    /**
     * 检查订单状态,成功后开始支付
     */
    private void queryPayStatus(boolean useBalance) {
        // The server check must pass before any payment starts; a failure ends the flow silently,
        // and useBalance is passed on to startPay unchanged.
        api.checkOrder(activity,order.getOrderSid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                startPay(useBalance);
            }
            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    public void showOrderAction() {
        // Only opens the customer chat once an order has been parsed, tagging the session with
        // platform "501" and the order sid.
        if (!StringUtils.isEmpty(order)) {
            IMCustomField customField = new IMCustomField();
            customField.setPlatform("501");
            customField.setOrderId(order.getOrderSid());
            new UdeskChatHelper(activity, customField);
        }

    }

    /**
     * 初始化用户界面
     */
    private void initViews() {
        // The header and footer fields are looked up in activity.headerView and
        // activity.footerView, so those views must exist before the presenter is built.
        this.parentView = activity.findViewById(R.id.parent_view);
        this.swipeLayout = (SwipeToLoadLayout) activity.findViewById(R.id.sll_layout);

        this.sendWayText = (TextView) activity.headerView.findViewById(R.id.tv_title_send_way);
        this.personAddress = (TextView) activity.headerView.findViewById(R.id.tv_person_address);
        this.personName = (TextView) activity.headerView.findViewById(R.id.tv_person_name);
        this.personPhone = (TextView) activity.headerView.findViewById(R.id.tv_person_phone);
        this.sendPerson = (TextView) activity.headerView.findViewById(R.id.tv_send_person);
        this.orderSid = (TextView) activity.headerView.findViewById(R.id.tv_order_sid);
        this.orderState = (TextView) activity.headerView.findViewById(R.id.tv_order_state);
        this.couponText = (TextView) activity.footerView.findViewById(R.id.tv_coupon);
        this.goodsPrice = (TextView) activity.footerView.findViewById(R.id.tv_goods_price);
        this.sendMoney = (TextView) activity.footerView.findViewById(R.id.tv_send_money);
        this.orderPriceView = (TextView) activity.footerView.findViewById(R.id.tv_order_price);
        this.orderSidSecondary = (TextView) activity.footerView.findViewById(R.id.tv_order_sid1);
        this.createTime = (TextView) activity.footerView.findViewById(R.id.tv_create_time);
        this.sendTime = (TextView) activity.footerView.findViewById(R.id.tv_send_time);
        this.realPay = (TextView) activity.footerView.findViewById(R.id.tv_real_pay);
        this.consigneeText = (TextView) activity.headerView.findViewById(R.id.tv_consignee);
        this.consigneeLayout = (LinearLayout) activity.headerView.findViewById(R.id.ll_consignee);
        this.payButton = (Button) activity.findViewById(R.id.btn_pay);
        this.sendStateLayout = (RelativeLayout) activity.headerView.findViewById(R.id.rl_order_send_state);
        this.sendStateIcon = (ImageView) activity.headerView.findViewById(R.id.iv_order_send_state);
        this.addressLayout = (LinearLayout) activity.headerView.findViewById(R.id.ll_address);


        sendWayText.setTextSize(AppSession.TEXT_SIZE_MEDIUM);
        personAddress.setTextSize(AppSession.TEXT_SIZE_MEDIUM);
        personName.setTextSize(AppSession.TEXT_SIZE_MEDIUM);
        orderSid.setTextSize(AppSession.TEXT_SIZE_MEDIUM);
        orderState.setTextSize(AppSession.TEXT_SIZE_MEDIUM);
        couponText.setTextSize(AppSession.TEXT_SIZE_SMALL);
        realPay.setTextSize(AppSession.TEXT_SIZE_SMALL);
        goodsPrice.setTextSize(AppSession.TEXT_SIZE_SMALL);
        orderPriceView.setTextSize(AppSession.TEXT_SIZE_LARGE);
        sendMoney.setTextSize(AppSession.TEXT_SIZE_SMALL);
        orderSidSecondary.setTextSize(AppSession.TEXT_SIZE_SMALL);
        createTime.setTextSize(AppSession.TEXT_SIZE_SMALL);
        sendTime.setTextSize(AppSession.TEXT_SIZE_SMALL);
        consigneeText.setTextSize(AppSession.TEXT_SIZE_MEDIUM);

        // The pay-result receiver is registered here. It listens on the action named by the
        // com_talverix_b7buyer string and stays registered until unregisterReceiver is called.
        this.wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        this.payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(activity.getString(R.string.com_talverix_b7buyer));
        AppUtils.registerPrivateReceiver(activity, payResultReceiver, filter);

        paymentPanel.setPayMethodListener(payMethodListener);

    }

    private void initData() {
        this.orderStateTags = new String[]{activity.getString(R.string.order_state_tag_0), activity.getString(R.string.order_state_tag_1),
                activity.getString(R.string.order_state_tag_2), activity.getString(R.string.order_state_tag_3_0),
                activity.getString(R.string.order_state_tag_3_1), activity.getString(R.string.order_state_tag_3_2)};
        this.backStateTags = new String[]{activity.getString(R.string.order_back_state_1), activity.getString(R.string.order_back_state_2),
                activity.getString(R.string.order_back_state_3)};

        // Built here rather than in initViews because initViews needs it, and bindOrderViews later
        // feeds it the amount and balance.
        paymentPanel = new PaymentPanel(activity);
    }

    private PaymentPanel.PayMethodListener payMethodListener = new PaymentPanel.PayMethodListener() {
        @Override
        public void onPayMethodSelected(PayAction action) {
            setPayType(action.getPayType());
            queryPayStatus(false);
        }

    };

    /**
     * 解析JSON并进行绑定到用户界面
     */
    private void parseOrder(JsonObject json) {
        // Both price fields are read from "order_price": the string is shown, and the Money value
        // goes to the payment panel.
        JsonObject data = json.getJsonObject("data");
        this.order = new ItemDetail();
        orderPrice = data.getString("order_price");
        orderPriceAmount = data.getMoney("order_price");
        order.setBackTag(data.getInt("back_tag"));
        order.setBuyerAddress(data.getString("buyer_address"));
        order.setBuyerMobile(data.getString("buyer_mobile"));
        order.setBuyerName(data.getString("buyer_name"));
        order.setBuyerRemark(data.getString("buyer_remark"));
        order.setCreateTime(AppSession.formatNumber(data.getString("create_time")));
        order.setGoodsAmount(data.getInt("goods_amount"));
        order.setGoodsPrice(data.getString("goods_price"));
        order.setAllowComment(data.getInt("is_allow_comment"));
        order.setIssueAddress(data.getString("issue_address"));
        order.setIssueMobile(data.getString("issue_mobile"));
        order.setIssueTag(data.getInt("issue_tag"));
        order.setIssueDate(data.getString("issue_date"));
        order.setIssueTimeRangeIid(data.getInt("issue_time_range_iid"));
        order.setIssueTimeRangeName(data.getString("issue_time_range_name"));
        order.setOrderPrice(data.getString("order_price"));
        order.setOrderSid(data.getString("order_sid"));
        order.setStateTag(data.getInt("state_tag"));
        order.setStateTag2(data.getInt("state_tag2"));
        order.setUsedTicketSid(data.getString("used_ticket_sid"));
        order.setUsedTicketName(data.getString("used_ticket_name"));
        order.setUsedTicketPrice(data.getString("used_ticket_price"));
        order.setIssuePrice(data.getString("issue_price"));
        order.setPostPrice(data.getString("post_price"));
        JsonArray goodsArray = data.getJsonArray("goods");
        // Each goods JSON object is parsed into a Goods and appended in server order; an empty
        // array leaves the list empty.
        for (int i1 = 0; i1 < goodsArray.size(); i1++) {
            Goods goods = AppSession.parseGoods(goodsArray.getJsonObject(i1));
            order.getGoods().add(goods);
        }
        // Binding comes before hideLoading, so the indicator stays up until every view holds the
        // new order.
        bindOrderViews(json);
        hideLoading();
    }

    /**
     * 绑定用户界面
     */
    private void bindOrderViews(JsonObject json) {
        // Send mode 2 hides the address block; modes 0 and 1 fill the name, address and sender
        // label from the buyer or the issue fields.
        addressLayout.setVisibility(order.getSendMode() == 2 ? View.GONE : View.VISIBLE);
        if (order.getSendMode() == 0) {
            sendWayText.setText(activity.getString(R.string.main_mode1));
            sendPerson.setText(activity.getString(R.string.send_person));
            personName.setText(order.getBuyerName());
            personPhone.setText(order.getBuyerMobile());
            personAddress.setText(activity.getString(R.string.get_address) + order.getBuyerAddress());
        } else if (order.getSendMode() == 1) {
            sendWayText.setText(activity.getString(R.string.main_mode2));
            sendPerson.setText(activity.getString(R.string.shop_number));
            personName.setText(order.getIssueName());
            personAddress.setText(activity.getString(R.string.get_address1) + order.getIssueAddress());
        } else if (order.getSendMode() == 2) {
            sendWayText.setText(activity.getString(R.string.main_mode3));
        }
        orderSid.setText(order.getOrderSid());
        orderSidSecondary.setText(order.getOrderSid());
        //商品金额
        goodsPrice.setText(activity.getString(R.string.RMB) + order.getGoodsPrice());
        //实际支付总价
        orderPriceView.setText(activity.getString(R.string.RMB) + order.getOrderPrice());
        //优惠券金额
        couponText.setText(activity.getString(R.string.RMB) + order.getUsedTicketPrice());
        //物流配送费
        Money postPriceMoney = new Money(order.getPostPrice()).scale(Integer.valueOf(1), 2);
        sendMoney.setText(activity.getText(R.string.main_flag) + postPriceMoney.toString());
        // The formatted create time must have at least 19 characters or substring throws; the
        // first ten characters and characters 10 to 18 are shown, with three spaces between them.
        createTime.setText(order.getCreateTime().substring(0, 10) + "   " + order.getCreateTime().substring(10, 19));

        // With no issue date only the time range name is shown; otherwise the date, four spaces,
        // then the range name.
        if (StringUtils.isEmpty(order.getIssueDate())) {
            sendTime.setText(order.getIssueTimeRangeName());
        } else {
            sendTime.setText(order.getIssueDate() + "    " + order.getIssueTimeRangeName());
        }
        if (StringUtils.isEmpty(order.getBuyerRemark())) {//收方备注是否隐藏
            consigneeLayout.setVisibility(View.GONE);
        } else {
            consigneeLayout.setVisibility(View.VISIBLE);
            consigneeText.setText(order.getBuyerRemark());
        }
        int payState = order.getPayState();
        int dispatchState = order.getDispatchState();
        int backTag = order.getBackTag();
        if (payState != activity.showSettingsDialog() || dispatchState != activity.initRouter() ||backTag != activity.initPush()) {
            AppSession.locationReady = true;
        }
        // Only payState 0 shows the pay button and loads the payment panel with the order amount
        // and the current session balance.
        if (payState == 0) {
            //待支付
            payButton.setVisibility(View.VISIBLE);
            realPay.setText(activity.getString(R.string.wait_pay));
            // 设置支付面板的订单金额和余额
            Money balanceMoney = new Money(AppSession.getBalanceMoney());
            if (!StringUtils.isEmpty(paymentPanel)) {
                paymentPanel.setOrderMoney(orderPriceAmount);
                paymentPanel.setBalance(balanceMoney);
            }
        } else {
            payButton.setVisibility(View.GONE);
            realPay.setText(activity.getString(R.string.main_actual_payment));
        }
        //设置订单状态
        if (backTag == 0) {
            // States 3 and 4 share one label and the success icon before the bounds check, so they
            // never reach the indexed lookup below.
            if (payState == 3 || payState == 4) {
                orderState.setText(activity.getString(R.string.order_state_tag_3_1));
                sendStateIcon.setImageResource(R.mipmap.order_is_success);
            } else if (payState >= orderStateTags.length || payState < 0) {
                orderState.setText(activity.getString(R.string.order_state_tag_nu_know));
            } else {
                // A paid order with a dispatch state of 1 or more gets the sending label instead
                // of the plain entry for index 1.
                if (payState == 1 && order.getDispatchState() >= 1) {
                    orderState.setText(activity.getString(R.string.order_state_sending));
                } else {
                    orderState.setText(orderStateTags[payState]);
                }
                //设置订单icon
                switch (payState) {
                    case 0:
                        //待支付
                        sendStateIcon.setImageResource(R.mipmap.order_wait_pay);
                        break;
                    case 1:
                        //已支付(分配配送员)
                        if (dispatchState ==0) {
                            sendStateIcon.setImageResource(R.mipmap.order_is_pay);
                        } else {
                            sendStateIcon.setImageResource(R.mipmap.order_dispatching);
                        }
                        break;
                    case 2:
                        //配送中
                        sendStateIcon.setImageResource(R.mipmap.order_is_send);
                        break;
                    case 3:
                    case 4:
                        //配送完成
                        sendStateIcon.setImageResource(R.mipmap.order_is_success);
                        break;
                    case 5:
                        //已取消
                        sendStateLayout.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            //退货单状态
            int backIndex = backTag - 1;
            if (backIndex >= backStateTags.length || backIndex < 0) {
                orderState.setText(activity.getString(R.string.order_state_tag_nu_know));
            } else {
                orderState.setText(backStateTags[backIndex]);
                if (backIndex == 0) {
                    sendStateIcon.setImageResource(R.mipmap.order_state_backing);
                } else if (backIndex == 1) {
                    sendStateIcon.setImageResource(R.mipmap.order_state_back_success);
                }
            }
        }
        List<Goods> goodsList = order.getGoods();
        activity.initDialogAndAnalytics().setData(goodsList);
    }

    /**
     * 开始支付
     *
     * @param useBalance 是否使用余额
     */
    private void startPay(boolean useBalance) {
        // The true flag comes only from onPasswordVerified, so balance payment is charged only
        // after the password check and a second order check have passed.
        if (useBalance) {
            payWithBalance();
        } else if (payType == 4) {
            // A pay password setting of 0 sends the user to set one first; otherwise the password
            // dialog collects it.
            if (AppSession.getPayPwdSet() == 0) {//未设置密码
                showSetPasswordDialog();
            } else {
                showPasswordDialog();
            }
        } else {
            requestPayParams();
        }
    }

    /**
     * 请求支付参数
     */
    private void requestPayParams() {
        // Asks the server for the pay parameters of the chosen payType; dispatchPay then picks the
        // SDK from the same payType.
        api.getOrderPayInfo(activity,order.getOrderSid(), payType, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                dispatchPay(json);
            }

            @Override
            public void onFailure(JsonObject json) {
            }
        });
    }

    private void dispatchPay(JsonObject json) {
        if (payType == 2) {
            startAliPay(json);
        } else if (payType == 1) {
            startWechatPay(json);
        }
    }

    /**
     * 支付宝支付
     */
    private void startAliPay(JsonObject json) {
        // The "bill_info" string is URL-decoded with the charset named by the UTF_8 string
        // resource; if decoding throws, the raw string is used unchanged.
        String billInfo = json.getString("bill_info");
        try {
            billInfo = URLDecoder.decode(billInfo, activity.getString(R.string.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = billInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and
                // hands the result string to aliPayHandler.
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(payInfo, true);

                Message message = new Message();
                message.what = MSG_ALI_PAY;
                message.obj = result;
                aliPayHandler.sendMessage(message);
            }
        };
        Thread alipayThread = new Thread(payRunnable);
        alipayThread.start();
    }

    /**
     * 微信支付
     */
    private void startWechatPay(JsonObject json) {
        // The checks run in order: app installed, app supports payment, app registered. Each
        // failure shows its own toast and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, activity.getString(R.string.wechat_no_install), Toast.LENGTH_SHORT).show();
        } else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            Toast.makeText(activity, activity.getString(R.string.nonsupport_pay), Toast.LENGTH_SHORT).show();
        } else if (!wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
            AppUtils.showToast(activity.getString(R.string.cant_pay), 1000);
        } else {
            AppUtils.showToast(activity.getString(R.string.requesting_pay), 1000);
            // Every PayReq field is copied straight from the server response; the outcome arrives
            // later as a broadcast handled by PayResultReceiver.
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // sendReq returning false means the request never reached WeChat, so the user is asked
            // to pick another method.
            if (!wxApi.sendReq(req )) {
                AppUtils.showToast(activity.getString(R.string.change_other_pay_away), 1000);
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALI_PAY: {
                    // Result status "9000" shows the success toast and reloads the order; "8000"
                    // only shows the pay_affirming toast without reloading; any other status shows
                    // the failure toast.
                    AliPayResult result = new AliPayResult((String) msg.obj);
                    result.parseResult();
                    String resultStatus = result.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtils.showToast(activity.getString(R.string.pay_success), 1000);
                        loadOrder(order.getOrderSid(), "ali_pay_success");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        AppUtils.showToast(activity.getString(R.string.pay_affirming), 1000);
                    } else {
                        AppUtils.showToast(activity.getString(R.string.pay_fail), 1000);
                    }
                    break;
                }
            }

        }
    };

    /**
     * 余额支付:弹出设置支付密码的提示框
     */
    private void showSetPasswordDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.not_set_pay_pwd));
        dialog.setPositiveButton(activity.getString(R.string.go_to_set), new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/inputRandomCode")
                        .navigation();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 余额支付:弹出密码输入框
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPasswordDialog() {
        // A new dialog is built only when none is showing, so repeated taps on pay never stack
        // dialogs.
        if (passwordDialog == null || !passwordDialog.isShowing()){
            passwordDialog = new BalanceDialog(activity);
            passwordDialog.setCancelButton(activity.getString(R.string.main_cancel), new BalanceDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    passwordDialog.dismiss();
                }
            });
            passwordDialog.setConfirmButton(activity.getString(R.string.main_enter), new BalanceDialog.BalanceConfirmListener() {
                @Override
                public void onConfirm() {
                    // The AppSession flag is set before the request, so extra taps on confirm send
                    // no further password checks while it is set.
                    if (!AppSession.isFlagN()) {
                        AppSession.setFlagN(true);
                        verifyPayPassword(passwordDialog.passwordInput);
                    }
                }
            });
            passwordDialog.show();
        }
    }

    /**
     * 余额支付:验证支付密码
     */
    private void verifyPayPassword(final PasswordEditText passwordEditText) {
        // The input is trimmed before it is sent; a rejected password clears the field so the user
        // can type again.
        api.checkPayPwd(activity,passwordEditText.getText().toString().trim(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                onPasswordVerified();
            }

            @Override
            public void onFailure(JsonObject json) {
                passwordEditText.setText("");
            }
        });
    }

    /**
     * The dialog is closed before the second order check, which then goes to payWithBalance
     * through startPay(true).
     */
    private void onPasswordVerified() {
        passwordDialog.dismiss();
        queryPayStatus(true);
    }

    private void payWithBalance() {
        // On success the order is reloaded with an empty source and AppSession.locationReady is
        // set; a failure leaves the screen unchanged.
        api.payFinish(activity,order.getOrderSid(), order.getOrderSid(), order.getOrderPrice(), new ResponseCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(JsonObject json) {
                loadOrder(order.getOrderSid(), "");
                AppSession.locationReady = true;
            }
            @Override
            public void onFailure(JsonObject json) {

            }
        });
    }

    /**
     * 微信支付结果广播
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(activity.getString(R.string.com_talverix_b7buyer))) {
                // A missing extra reads as -9, which matches no case, so nothing happens; only
                // code 0 reloads the order, while -2 and -1 show toasts.
                int code = intent.getIntExtra("err_code", -9);
                switch (code) {
                    case -2:
                        AppUtils.showToast(activity.getString(R.string.pay_dismiss), 1000);
                        break;
                    case -1:
                        AppUtils.showToast(activity.getString(R.string.pay_fail_please_call_manager), 1000);
                        break;
                    case 0:
                        loadOrder(order.getOrderSid(), "wx_pay_success");
                        break;
                }
            }
        }
    }

    /**
     * 显示加载框
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showLoading() {
        // Skipped while the swipe layout is refreshing, so a pull-to-refresh never also shows the
        // dialog; the dialog is widened to the screen width and pinned to the top.
        if (!swipeLayout.isRefreshing()) {
            if (AppUtils.isActivityAlive((Activity) activity)) {
                activity.loadingDialog.show();
                WindowManager.LayoutParams lp = activity.loadingDialog.getWindow().getAttributes();
                lp.width = AppConfig.getScreenWidth();
                lp.gravity = Gravity.TOP;
                activity.loadingDialog.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        // Clears both indicators, since either one may be active depending on how loadOrder was
        // started.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }


}
