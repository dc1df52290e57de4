package com.talverix.b7buyer.presenter2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.PayAction;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AliPayResult;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7buyer.view.OrderConfirmationActivity;
import com.talverix.b7buyer.view.ui.BalanceDialog;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.PasswordEditText;
import com.talverix.b7buyer.view.ui.PaymentPanel;
import com.talverix.b7buyer.view.ui.PickerPopup;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.talverix.b7core.view.BaseApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every server call goes through the api field, which is not declared here and so comes from
 * BasePresenter; each callback below writes straight into this presenter's fields and views.
 */
public class OrderConfirmationPresenter extends BasePresenter {
    private static final int PAY_REQUEST_CODE = 1;
    private int payType = 0;    // 1：微信支付，2：支付宝，4：余额支付
    private BalanceDialog passwordDialog;
    private PaymentPanel balanceView;
    private JsonArray couponList;
    private ItemDetail orderInfo;
    private JsonArray timeRanges;
    /**
     * Coupon the server applied in the last preview; refreshUsedTicket turns it into the label and
     * into usedTicketSid, which is sent when the order is created.
     */
    private JsonObject usedTicket;
    private PickerPopup timeRangePicker;
    /**
     * Starts at -1, meaning no preview has been handled yet; handleOrderData reads the server
     * address only while it is -1 and then forces 0, and checkAndPay refuses to pay while it is
     * negative.
     */
    private int sendMode = -1;  // 0：送货上门，1：自行取货
    private int addressId = 0;
    private int timeRangeId = 0;
    private View parentView;
    /**
     * Date string from the picker; while it is empty, payOrder and validateSubmit block payment
     * and open the picker instead.
     */
    private String sendDate = "";

    /**
     * Set when the user leaves for the address chooser from the address dialog; a later submit
     * that still has no address then shows the out-of-scope toast instead of the dialog again.
     */
    private boolean addressOutOfScope = false;

    /**
     * Amount the buyer pays for the current mode: the server order price for delivery, or that
     * price minus distributionFee for other modes when the fee is above zero.
     */
    private Money orderPrice;

    /**
     * Parsed from goods_price and passed to the coupon screen so it can judge which coupons apply.
     */
    private double totalGoodsPrice = 0.00;
    private String selectedSid = "";
    private String usedTicketSid = "";
    /**
     * Empty until payAfter returns an order; once set, payOrder and onPasswordVerified reuse it
     * and only fetch pay info or settle it, so a retried payment does not create a second order.
     */
    private String orderSid = "";
    private String billInfo = "";
    private String addressRegion = "";
    private String addressDetail = "";
    private String personMobile = "";
    private String personName = "";
    private String issueAddress = "";
    private String issueMobile = "";
    private String orderPriceText;
    private String pendingStatus = "";

    /**
     * Market threshold read from the preview; when it exceeds goodsPrice, the gap is shown as the
     * extra spend needed for free delivery.
     */
    private Money marketPrice = new Money(0);
    private Money goodsPrice = new Money(0);
    /**
     * Delivery fee from the preview's issue_price; it is shown in delivery mode and subtracted
     * from the price in other modes.
     */
    private Money distributionFee;

    private IWXAPI wxApi;
    private BroadcastReceiver payResultReceiver;
    private Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Number of delayed status checks already scheduled after a successful payment; the callers
     * zero it before the first query.
     */
    private int retryCount;

    private LinearLayout goodsContainer;
    private RelativeLayout sendTimeLayout;
    private RelativeLayout addOnLayout;
    private RelativeLayout mode1Layout;
    private Button modeButton1;
    private Button modeButton2;
    private TextView nameMobileView;
    private TextView addressView;
    private TextView sendTimeView;
    private TextView sendTimeValueView;
    private TextView couponNameView;
    private TextView commonCountView;
    private TextView totalPriceView;
    private TextView distributionPriceView;
    private TextView noPayPriceView;
    private TextView freeView;

    private ImageView sendTimeIcon;
    private ImageView mode1LeftIcon;
    private ImageView iconView;
    private EditText messageEdit;

    /**
     * Source of every view, string and dialog used here, and the screen finished by
     * openOrderDetail.
     */
    private OrderConfirmationActivity activity;

    /**
     * initFields must run before bindViews, because bindViews attaches balanceListener to the
     * PaymentPanel that initFields creates.
     */
    public OrderConfirmationPresenter(OrderConfirmationActivity activity) {
        this.activity = activity;
        initFields();
        bindViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void loadCouponList(JsonArray couponList) {
        // The loading dialog stays up through both server calls; it is dismissed on either failure
        // or at the end of handleOrderData.
        showLoading();
        // Kept for the price preview, for order creation and for the coupon screen, so later calls
        // send the same coupon list.
        this.couponList = couponList;
        api.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                onBuyerInfoLoaded(data);
            }

            @Override
            public void onFailure(JsonObject data) {
                dismissLoading();
            }
        });
    }

    /**
     * Stores the chosen sid and asks for a new preview, which redraws every price on the screen.
     */
    public void setSelectedSid(String sid) {
        selectedSid = sid;
        requestOrder();
    }

    /**
     * Asks the server for a price preview for the current market, coupons and selected sid;
     * success is handled by handleOrderData.
     */
    public void requestOrder() {
        api.payBefore(activity, AppSession.getMarketIid(), couponList, 0,
                selectedSid, new ResponseCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        handleOrderData(data);
                    }

                    @Override
                    public void onFailure(JsonObject data) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Redraws the mode buttons, address block, fee line and payable price for the mode and
     * recomputes orderPrice. Mode 0 always applies; any other mode applies only when a buyer name
     * and region are known, otherwise a toast is shown and sendMode keeps its old value.
     */
    public void updateSendMode(int newMode) {
        Money tempPrice;
        if (newMode == 0) {
            mode1Layout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            sendMode = newMode;
            modeButton1.setSelected(true);
            modeButton2.setSelected(false);
            modeButton1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            modeButton2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // Without a buyer name or region, the address line shows the placeholder string, which
            // checkAndPay and validateSubmit later treat as no address.
            if (StringUtils.isEmpty(personName) || StringUtils.isEmpty(addressRegion)) {
                addressView.setText(activity.getString(R.string.main_null));
                nameMobileView.setVisibility(View.GONE);
            } else {
                nameMobileView.setText(personName + "  " + personMobile);
                nameMobileView.setVisibility(View.VISIBLE);
                addressView.setText(addressRegion + addressDetail);
            }

            // A fee above zero is shown with the currency flag; zero or less shows the
            // free-delivery text.
            if (distributionFee.isGreaterThan(0)) {
                distributionPriceView.setText(activity.getText(R.string.main_flag) + distributionFee.toString());
            } else {
                distributionPriceView.setText(activity.getString(R.string.main_send_free));
            }
            noPayPriceView.setText(activity.getText(R.string.main_flag) + orderInfo.getOrderPrice());
            orderPrice = new Money(orderInfo.getOrderPrice());

            // The payment panel gets the new price so its comparison against the balance matches
            // this mode.
            if (!StringUtils.isEmpty(balanceView)) {
                balanceView.setOrderPrice(orderPrice);
            }
            sendTimeView.setText(activity.getString(R.string.main_send_time));
            // Example: market threshold 30.00 and goods 22.00 show an extra 8.00 needed for free
            // delivery; when goods reach the threshold the hint is hidden.
            if (marketPrice.isGreaterThan(goodsPrice)) {
                addOnLayout.setVisibility(View.VISIBLE);
                tempPrice = marketPrice.subtract(goodsPrice);
                freeView.setText(activity.getString(R.string.main_pay_extra) + activity.getString(R.string.main_flag) + tempPrice + activity.getString(R.string.main_send_free));
            } else {
                addOnLayout.setVisibility(View.GONE);
            }
        } else {
            // Leaving delivery mode requires a known buyer name and region, even though the
            // address block then shows the pickup point.
            if (!StringUtils.isEmpty(personName) && !StringUtils.isEmpty(addressRegion)) {
                // Only mode 1 shows the mode-1 layout; any other non-zero mode hides it.
                mode1Layout.setVisibility(newMode == 1 ? View.VISIBLE : View.GONE);
                addOnLayout.setVisibility(View.GONE);
                iconView.setVisibility(View.INVISIBLE);
                sendMode = newMode;
                modeButton1.setSelected(false);
                modeButton2.setSelected(newMode == 1 ? true : false);
                modeButton1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                modeButton2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                nameMobileView.setVisibility(View.VISIBLE);
                // In pickup mode the name line shows the market name and the pickup phone instead
                // of the buyer's.
                nameMobileView.setText(AppSession.getMarketName() + "  " + issueMobile);
                if (StringUtils.isEmpty(issueAddress)) {
                    addressView.setText(activity.getString(R.string.main_null));
                } else {
                    addressView.setText(issueAddress);
                }
                distributionPriceView.setText(activity.getString(R.string.main_send_free));
                if (distributionFee.isGreaterThan(0)) {
                    // Example: server order price 25.00 with a fee of 5.0 gives a payable 20.00,
                    // since the buyer does not pay for delivery.
                    tempPrice = new Money(orderInfo.getOrderPrice()).subtract(distributionFee);
                    orderPrice = tempPrice;
                    noPayPriceView.setText(activity.getText(R.string.main_flag) + orderPrice.toString());
                } else {
                    orderPrice = new Money(orderInfo.getOrderPrice());
                    noPayPriceView.setText(activity.getText(R.string.main_flag) + orderPrice.toString());
                }
                if (!StringUtils.isEmpty(balanceView)) {
                    balanceView.setOrderPrice(orderPrice);
                }
                sendTimeView.setText(activity.getString(R.string.main_send_time1));
            } else {
                AppUtils.showToast(activity.getString(R.string.main_need_address), 2000);
            }
        }
    }

    /**
     * Copies the chosen address into the fields and reruns updateSendMode with the current mode,
     * so the address line and price are redrawn.
     */
    public void applyAddress(ShippingAddress address) {
        this.addressRegion = address.getAddress();
        this.addressDetail = address.getDetails();
        this.addressId = address.getRowIid();
        this.personMobile = address.getMobile();
        this.personName = address.getName();
        updateSendMode(sendMode);
    }

    /**
     * Entry point after a pay method is picked. A negative sendMode stops with a toast; delivery
     * mode also needs an address on screen; pickup goes straight to payOrder.
     */
    public void checkAndPay() {
        if (sendMode >= 0) {
            if (sendMode == 0) {
                // The check reads the displayed text rather than addressId, so both empty text and
                // the placeholder string count as missing.
                if (StringUtils.isEmpty(addressView.getText().toString()) || addressView.getText().toString().equals(activity.getString(R.string.main_null))) {
                    if (addressOutOfScope) {
                        AppUtils.showToast(activity.getString(R.string.send_address_not_in_scope), 1000);
                        AppSession.setSubmitting(false);
                    } else {
                        showAddressDialog();
                    }
                } else {
                    payOrder();
                }
            } else {
                payOrder();
            }
        } else {
            AppUtils.showToast(activity.getString(R.string.choose_issue_tag), 1000);
            AppSession.setSubmitting(false);
        }
    }

    /**
     * The positive button opens the address chooser for a result with request code 4 and marks
     * addressOutOfScope, so the next failed check shows a toast instead of this dialog.
     */
    public void showAddressDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.main_need_address));
        dialog.setPositiveButton(activity.getString(R.string.main_add_address), new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                addressOutOfScope = true;
                ARouter.getInstance().build("/app/addressChoose").navigation(activity, 4);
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
     * The input is trimmed before it is checked. A wrong password clears the field and the
     * submitting flag, so the dialog stays open for another try.
     */
    public void verifyPassword(final PasswordEditText passwordEdit) {
        // Success continues in onPasswordVerified with the submitting flag still set; only failure
        // clears it.
        api.checkPayPwd(activity, passwordEdit.getText().toString().trim(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                onPasswordVerified();
            }

            @Override
            public void onFailure(JsonObject data) {
                AppSession.setSubmitting(false);
                clearText(passwordEdit);
            }
        });
    }

    /**
     * Requires a delivery date first, then branches on payType: balance payments go through a
     * password dialog, other types through order creation and the pay-info request.
     */
    private void payOrder() {
        if (StringUtils.isEmpty(sendDate)) {
            AppSession.setSubmitting(false);
            AppUtils.showToast(activity.getString(R.string.main_time_range_null), 1000);
            showTimeRangePicker();
        } else {
            // A payPwdSet of 0 sends the user to set a payment password; otherwise the password
            // dialog opens.
            if (payType == 4) {
                if (AppSession.getPayPwdSet() == 0) {
                    showSetPayPasswordDialog();
                } else {
                    showPasswordDialog();
                }
            } else {
                if (payType == 1) {
                    // WeChat pay needs the app installed, an API level of at least
                    // PAY_SUPPORTED_SDK_INT and a successful registerApp; each failure shows a
                    // message and clears the submitting flag.
                    if (!wxApi.isWXAppInstalled()) {
                        Toast.makeText(activity, activity.getString(R.string.wechat_no_install), Toast.LENGTH_SHORT).show();
                        AppSession.setSubmitting(false);
                        return;
                    } else if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                        Toast.makeText(activity, activity.getString(R.string.nonsupport_pay), Toast.LENGTH_SHORT).show();
                        AppSession.setSubmitting(false);
                        return;
                    }

                    if (!wxApi.registerApp("YOUR_WX_APP_ID")) {
                        AppUtils.showToast(activity.getString(R.string.cant_pay), 1000);
                        AppSession.setSubmitting(false);
                        return;
                    }
                }

                // With a market id of 0 no request is sent.
                if (AppSession.getMarketIid() != 0) {
                    // An existing order only needs pay info; without one, payAfter first creates
                    // the order with all the choices on screen.
                    if (!StringUtils.isEmpty(orderSid)) {
                        createOrder();
                    } else {
                        requestPayment(AppSession.getMarketIid(), couponList, sendMode, sendDate, addressId, timeRangeId, usedTicketSid, messageEdit.getText().toString());
                    }
                }
            }
        }
    }

    /**
     * Each coupon entry is converted through toString and Integer.valueOf, so an entry that is not
     * an integer string makes Integer.valueOf throw NumberFormatException. The coupon ids and
     * goods total travel in one bundle to the coupon screen, opened for a result with request code
     * 8.
     */
    public void openAvailableCoupon() {
        ArrayList<Integer> CouponList = new ArrayList<Integer>();
        for (int i = 0; i < couponList.size(); i++) {
            CouponList.add(Integer.valueOf(couponList.get(i).toString()));
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("integerArrayList", CouponList);
        bundle.putDouble("mGoodsPrice", totalGoodsPrice);
        ARouter.getInstance().build("/app/availableCoupon").withBundle("mBundle", bundle).navigation(activity, 8);
    }

    /**
     * The fee starts at zero so updateSendMode can compare it before any preview arrives.
     */
    private void initFields() {
        distributionFee = new Money(0);
        balanceView = new PaymentPanel(activity);
    }

    /**
     * Looks up every view, prepares the WeChat API and the pay-result receiver, wires the payment
     * panel and the add-on hint, and builds the status-check handler and progress dialog.
     */
    private void bindViews() {
        sendTimeLayout = (RelativeLayout) activity.findViewById(R.id.rl_send_time);
        goodsContainer = (LinearLayout) activity.findViewById(R.id.ll_content);
        parentView = (View) activity.findViewById(R.id.parent_view);
        modeButton1 = (Button) activity.findViewById(R.id.btn_mode1);
        modeButton2 = (Button) activity.findViewById(R.id.btn_mode2);
        nameMobileView = (TextView) activity.findViewById(R.id.tv_name_mobile);
        addressView = (TextView) activity.findViewById(R.id.tv_address);
        sendTimeView = (TextView) activity.findViewById(R.id.tv_send_time);
        sendTimeValueView = (TextView) activity.findViewById(R.id.tv_send_time_value);
        couponNameView = (TextView) activity.findViewById(R.id.tv_coupon_name);
        commonCountView = (TextView) activity.findViewById(R.id.tv_common);
        totalPriceView = (TextView) activity.findViewById(R.id.tv_total_price);
        distributionPriceView = (TextView) activity.findViewById(R.id.tv_distribution_price);
        noPayPriceView = (TextView) activity.findViewById(R.id.tv_no_pay_price);
        sendTimeIcon = (ImageView) activity.findViewById(R.id.iv_send_time);
        mode1LeftIcon = (ImageView) activity.findViewById(R.id.iv_mode1_left);
        messageEdit = (EditText) activity.findViewById(R.id.et_message);
        addOnLayout = (RelativeLayout) activity.findViewById(R.id.rl_add_on);
        freeView = (TextView) activity.findViewById(R.id.tv_free);
        mode1Layout = (RelativeLayout) activity.findViewById(R.id.rl_mode1);
        iconView = (ImageView) activity.findViewById(R.id.iv_icon);

        // The WeChat API is created with the application object; payOrder registers again before
        // each WeChat payment.
        wxApi = WXAPIFactory.createWXAPI(BuyerApplication.getInstance(), "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        payResultReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(activity.getString(R.string.com_talverix_b7buyer));
        // The receiver stays registered until unregisterPayReceiver is called.
        AppUtils.registerPrivateReceiver(activity, payResultReceiver, intentFilter);
        balanceView.setPayMethodListener(balanceListener);
        // Created on the constructing thread, so delayed status checks run on that thread's
        // looper.
        handler = new Handler();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在核对订单状态");
        addOnLayout.setOnClickListener(mainClickListener);
    }

    /**
     * The buyer info is saved before the preview request, so it is stored before prices are shown.
     */
    private void onBuyerInfoLoaded(JsonObject json) {
        AppSession.saveBuyerInfo(json.getJsonObject("data"));
        requestOrder();
    }

    /**
     * Rebuilds the screen from a preview: goods rows, totals, fee, market threshold, address,
     * pickup point, balance, delivery slots and coupon. It always ends by forcing delivery mode
     * and dismissing the loading dialog.
     */
    private void handleOrderData(JsonObject json) {
        JsonArray goodsArray = json.getJsonArray("goods");
        int goodsCount = goodsArray.size();
        List<Goods> goodsList = new ArrayList<Goods>();
        for (int i = 0; i < goodsCount; i++) {
            goodsList.add(AppSession.parseGoods(goodsArray.getJsonObject(i)));
        }
        renderGoodsList(goodsList);

        JsonObject order = json.getJsonObject("order");
        orderPriceText = order.getString("order_price");
        orderPrice = order.getMoney("order_price");
        orderInfo = new ItemDetail();
        orderInfo.setGoodsAmount(order.getInt("goods_amount"));
        orderInfo.setGoodsPrice(order.getString("goods_price"));
        orderInfo.setOrderPrice(order.getString("order_price"));
        orderInfo.setIssuePrice(order.getString("issue_price"));
        orderInfo.setPostPrice(order.getString("post_price"));
        // Double.valueOf throws NumberFormatException if goods_price is not a number.
        totalGoodsPrice = Double.valueOf(orderInfo.getGoodsPrice());
        commonCountView.setText(activity.getString(R.string.main_common) + orderInfo.getGoodsAmount() + activity.getString(R.string.main_piece));
        totalPriceView.setText(activity.getText(R.string.main_flag) + orderInfo.getGoodsPrice());
        distributionFee = new Money(orderInfo.getIssuePrice()).setScale(1);

        JsonObject market = json.getJsonObject("market");
        // When the preview has no market object, marketPrice and goodsPrice keep their earlier
        // values, which start at zero.
        if (!StringUtils.isEmpty((Object) market)) {
            marketPrice = market.getMoney("order_goods_price");
            goodsPrice = order.getMoney("goods_price");

            if (sendMode == 0) {
                Money tempPrice;
                if (marketPrice.isGreaterThan(goodsPrice)) {
                    addOnLayout.setVisibility(View.VISIBLE);
                    tempPrice = marketPrice.subtract(goodsPrice);
                    freeView.setText(activity.getString(R.string.main_pay_extra) + activity.getString(R.string.main_flag) + tempPrice + activity.getString(R.string.main_send_free));
                } else {
                    addOnLayout.setVisibility(View.GONE);
                }

                if (distributionFee.isGreaterThan(0)) {
                    distributionPriceView.setText(activity.getText(R.string.main_flag) + distributionFee.toString());
                } else {
                    distributionPriceView.setText(activity.getString(R.string.main_send_free));
                }
            }

        }

        // The hint text is always refreshed; it is shown only in delivery mode or before any mode
        // is set.
        Money tempPrice = marketPrice.subtract(goodsPrice);
        freeView.setText(activity.getString(R.string.main_pay_extra) + activity.getString(R.string.main_flag) + tempPrice + activity.getString(R.string.main_send_free));
        if (marketPrice.isGreaterThan(goodsPrice) && (sendMode == 0 || sendMode == -1)) {
            addOnLayout.setVisibility(View.VISIBLE);
        } else {
            addOnLayout.setVisibility(View.GONE);
        }

        JsonObject address = json.getJsonObject("address");
        // The server address is taken only on the first preview, so an address chosen with
        // applyAddress is not replaced when a later preview arrives, for example after a coupon
        // change.
        if (sendMode == -1) {
            addressRegion = address.getString("address");
            addressDetail = address.getString("address_details");
            addressId = address.getInt("address_row_iid");
            personMobile = address.getString("person_mobile");
            personName = address.getString("person_name");
        }

        JsonObject issue = json.getJsonObject("issue");
        issueAddress = issue.getString("address");
        issueMobile = issue.getString("mobile");

        // Every preview resets the screen to delivery mode, which also recomputes orderPrice from
        // the server's order price.
        updateSendMode(0);
        if (sendMode == 0) {
            noPayPriceView.setText(activity.getText(R.string.main_flag) + orderInfo.getOrderPrice());
        } else if (sendMode > 0) {
            if (distributionFee.isGreaterThan(0)) {
                tempPrice = new Money(orderInfo.getOrderPrice()).subtract(distributionFee);
                noPayPriceView.setText(activity.getText(R.string.main_flag) + tempPrice.toString());
            } else {
                noPayPriceView.setText(activity.getText(R.string.main_flag) + orderInfo.getOrderPrice());
            }
        }

        if (sendMode == 0) {
            if (StringUtils.isEmpty(personName) || StringUtils.isEmpty(addressRegion)) {
                addressView.setText(activity.getString(R.string.main_null));
                nameMobileView.setVisibility(View.GONE);
            } else {
                nameMobileView.setText(personName + "  " + personMobile);
                nameMobileView.setVisibility(View.VISIBLE);
                addressView.setText(addressRegion + addressDetail);
            }
        }

        if (distributionFee.isGreaterThan(0) && (sendMode == 0 || sendMode == -1)) {
            distributionPriceView.setText(activity.getText(R.string.main_flag) + distributionFee.toString());
        } else {
            distributionPriceView.setText(activity.getString(R.string.main_send_free));
        }

        // The balance is read twice: as Money for the panel and as a string stored in AppSession.
        Money buyerBalance = json.getMoney("buyer_balance_money");
        AppSession.setBalanceMoney(json.getString("buyer_balance_money"));
        if (!StringUtils.isEmpty(balanceView)) {
            balanceView.setBalance(buyerBalance);
            balanceView.setOrderPrice(orderPrice);
        }
        // filterTimeRanges replaces the field with only the dates that have at least one slot; if
        // none remain, the slot row is disabled and shows the placeholder.
        timeRanges = json.getJsonArray("time_range");
        filterTimeRanges(timeRanges);
        if (StringUtils.isEmpty(timeRanges)) {
            sendTimeLayout.setEnabled(false);
            sendTimeIcon.setVisibility(View.INVISIBLE);
            sendTimeValueView.setText(activity.getString(R.string.main_null));
        } else {
            sendTimeLayout.setEnabled(true);
            sendTimeIcon.setVisibility(View.VISIBLE);
        }
        // A missing used_ticket leaves the coupon label empty and clears usedTicketSid through
        // refreshUsedTicket.
        usedTicket = json.getJsonObject("used_ticket");
        refreshUsedTicket();
        dismissLoading();
    }

    /**
     * Checks that the chosen slot still exists after the ranges change. It searches the dates
     * equal to sendDate for a slot with timeRangeId and clears sendDate when none matches, which
     * makes payOrder ask for a slot again.
     */
    private void refreshTimeRange() {
        int index;
        int i;
        JsonArray time;
        int j;
        JsonObject date;
        if (StringUtils.isEmpty(timeRanges)) {
            sendTimeLayout.setEnabled(false);
            sendTimeIcon.setVisibility(View.INVISIBLE);
            sendTimeValueView.setText(activity.getString(R.string.main_null));
        } else {
            sendTimeLayout.setEnabled(true);
            sendTimeIcon.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(sendDate)) {
                filterTimeRanges(timeRanges);
                index = -1;
                // The index == -1 condition stops the outer loop once a slot is found.
                for (i = 0; i < timeRanges.size() && index == -1; i++) {
                    date = timeRanges.getJsonObject(i);
                    if (date.getString("issue_date").equals(sendDate)) {
                        time = date.getJsonArray("issue_time");
                        for (j = 0; j < time.size(); j++) {
                            if (time.getJsonObject(j).getInt("issue_time_range_iid") == timeRangeId) {
                                index = j;
                                break;
                            }
                        }
                    }
                }

                // the previously chosen time range no longer exists
                if (index == -1) {
                    sendDate = "";
                }
            }
        }
    }

    /**
     * Keeps only dates whose issue_time array is non-empty and writes the result to timeRanges
     * instead of returning it. Example: dates A with no slots and B with one slot leave only B.
     */
    private void filterTimeRanges(JsonArray jsonArray) {
        JsonArray filteredArray = new JsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject date = jsonArray.getJsonObject(i);
            JsonArray array = date.getJsonArray("issue_time");
            if (!StringUtils.isEmpty(array)) {
                filteredArray.add(date);
            }
        }
        timeRanges = filteredArray;
    }

    /**
     * Without a used ticket, the label shows the empty-coupon text in the secondary color and
     * usedTicketSid is cleared, so no ticket is sent with the order.
     */
    private void refreshUsedTicket() {
        if (StringUtils.isEmpty((Object) usedTicket)) {
            couponNameView.setTextColor(ContextCompat.getColor(activity, R.color.color_importance3));
            couponNameView.setText(activity.getString(R.string.main_null_1));
            usedTicketSid = "";
        } else {
            couponNameView.setTextColor(ContextCompat.getColor(activity, R.color.color_main));
            String name = usedTicket.getString("used_ticket_name");
            couponNameView.setText(name);
            usedTicketSid = usedTicket.getString("used_ticket_sid");
        }
    }

    /**
     * Despite its name, this asks for pay parameters for the existing orderSid and the current
     * payType; the response is routed by handlePayResponse.
     */
    private void createOrder() {
        api.getOrderPayInfo(activity, orderSid, payType, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                handlePayResponse(data);
            }

            @Override
            public void onFailure(JsonObject data) {

            }
        });
    }

    /**
     * Calls payAfter with every choice from the screen, which creates the order; the new order sid
     * comes back through handleOrderCreated.
     */
    private void requestPayment(int marketIid, JsonArray usedCouponList, int sendType, String date, int address, int range, String ticket, String buyerMessage) {
        api.payAfter(activity, marketIid, usedCouponList, sendType, date, address, range, ticket, buyerMessage, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                handleOrderCreated(data);
            }

            @Override
            public void onFailure(JsonObject data) {

            }
        });
    }

    /**
     * Stores the new order sid first, because both the balance path and the pay-info path send it.
     */
    private void handleOrderCreated(JsonObject json) {
        orderSid = json.getString("order_sid");
        if (payType == 4) {
            payByBalance();
        } else {
            createOrder();
        }
    }

    /**
     * Settles the order from the balance. Example: in a non-delivery mode, an order price of 25.00
     * with a fee of 5.0 sends 20.00; in delivery mode the order price is sent unchanged. Success
     * and failure both open the order detail with an empty pay state.
     */
    private void payByBalance() {
        String orderPrice = orderInfo.getOrderPrice();
        String totalFee;
        if (sendMode > 0) {
            Money temp = new Money(orderPrice);
            totalFee = temp.subtract(distributionFee).toString();
        } else {
            totalFee = orderPrice;
        }
        api.payFinish(activity, orderSid, orderSid, totalFee, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                String payState = "";
                openOrderDetail(payState);
            }

            @Override
            public void onFailure(JsonObject data) {
                String payState = "";
                openOrderDetail(payState);
            }
        });
    }

    /**
     * Only Alipay (2) and WeChat (1) are handled here; balance payments never reach this method,
     * and any other type does nothing.
     */
    private void handlePayResponse(JsonObject json) {
        if (payType == 2) {
            startAlipay(json);
        } else if (payType == 1) {
            startWechatPay(json);
        }
    }

    /**
     * Decodes the URL-encoded bill using the charset name from resources; if decoding throws, the
     * undecoded string is kept. An empty bill starts nothing.
     */
    private void startAlipay(JsonObject data) {
        billInfo = data.getString("bill_info");
        if (!StringUtils.isEmpty(billInfo)) {
            try {
                billInfo = URLDecoder.decode(billInfo, activity.getString(R.string.UTF_8));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the
            // result goes back through payHandler.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(billInfo, true);
                    Message msg = new Message();
                    // what = 1 is the only case payHandler handles.
                    msg.what = 1;
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    /**
     * Copies the server's pay fields one by one into a PayReq. When sendReq returns false, the
     * order detail opens with wx_arouse_fail; otherwise the result arrives later through
     * PayResultReceiver.
     */
    private void startWechatPay(JsonObject data) {
        AppUtils.showToast(activity.getString(R.string.requesting_pay), 1000);
        PayReq request = new PayReq();
        request.appId = data.getString("appid");
        request.partnerId = data.getString("partnerid");
        request.prepayId = data.getString("prepayid");
        request.nonceStr = data.getString("noncestr");
        request.timeStamp = data.getString("timestamp");
        request.packageValue = data.getString("package");
        request.sign = data.getString("sign");

        boolean result = wxApi.sendReq(request);
        if (!result) {
            AppUtils.showToast(activity.getString(R.string.change_other_pay_away), 1000);
            String payState = "wx_arouse_fail";
            openOrderDetail(payState);
        }
    }

    /**
     * The popup is built on the first call with the timeRanges of that moment and reused later; a
     * pick sets sendDate, timeRangeId and the displayed text.
     */
    public void showTimeRangePicker() {
        if (timeRangePicker == null) {
            timeRangePicker = new PickerPopup(activity);
            timeRangePicker.setData(timeRanges, new PickerPopup.OnItemPickedListener() {
                @Override
                public void onItemPicked(String dateText, String timeText, int dateIndex, int timeIndex) {
                    // dateIndex is used as a position in the current timeRanges field.
                    JsonObject object = timeRanges.getJsonObject(dateIndex);
                    JsonArray issueTime = object.getJsonArray("issue_time");
                    if (!StringUtils.isEmpty(issueTime)) {
                        sendDate = object.getString("issue_date");
                        JsonObject time = issueTime.getJsonObject(timeIndex);
                        sendTimeValueView.setTextColor(ContextCompat.getColor(activity, R.color.color_main));
                        sendTimeValueView.setText(dateText + timeText);
                        timeRangeId = time.getInt("issue_time_range_iid");
                    }
                }
            });
        }
        timeRangePicker.showAt(parentView);
    }

    /**
     * Returns the position, inside its date's list, of the slot whose id equals timeRangeId, or 0
     * when none matches. Each top-level entry is read as an array, and a null entry counts as
     * empty.
     */
    private int findTimeRangeIndex() {
        if (timeRanges == null) {
            timeRanges = new JsonArray();
        }
        for (int i = 0; i < timeRanges.size(); i++) {
            JsonArray array = timeRanges.getJsonArray(i);
            if (array == null) {
                array = new JsonArray();
            }
            for (int j = 0; j < array.size(); j++) {
                JsonObject object = array.getJsonObject(j);
                if (object.getInt("issue_time_range_iid") == timeRangeId) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Closes the password dialog, then either settles the existing order from the balance or
     * creates the order first; handleOrderCreated then settles it, since payType is 4.
     */
    private void onPasswordVerified() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        if (AppSession.getMarketIid() != 0) {
            if (!StringUtils.isEmpty(orderSid)) {
                payByBalance();
            } else {
                requestPayment(AppSession.getMarketIid(), couponList, sendMode, sendDate, addressId, timeRangeId, usedTicketSid, messageEdit.getText().toString());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void queryPayStatus(String orderSid, final String payState) {
        api.getOrderInfo(activity, orderSid, payState, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                handlePayStatus(data, payState);
            }

            @Override
            public void onFailure(JsonObject data) {
                dismissProgress();
                openOrderDetail(payState);
            }
        });
    }

    /**
     * Polling limit: the callers zero retryCount and make the first query, so there are at most
     * three queries spaced about one second apart before the order detail opens whatever the
     * state.
     */
    private void handlePayStatus(JsonObject data, String payState) {
        JsonObject errData = (JsonObject) data.getJsonObject("data");
        // retry up to two more times while the server has not confirmed the payment
        if (errData.getInt("state_tag") == 0 && retryCount < 2) {
            handler.postDelayed(new DelayedStatusCheck(payState), 1000L);
            retryCount++;
        } else {
            dismissProgress();
            openOrderDetail(payState);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void handleMessage(Message msg) {
            String payState = "";
            switch (msg.what) {
                case 1: {
                    AliPayResult result = new AliPayResult((String) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    // Status 9000 shows the success toast and polls the server before leaving;
                    // 8000 shows the confirming toast and opens the order detail; every other
                    // status is treated as a failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtils.showToast(activity.getString(R.string.pay_success), 1000);
                        // Polling is skipped while the activity is finishing.
                        if (!activity.isFinishing()) {
                            retryCount = 0;
                            if (!StringUtils.isEmpty(progressDialog)) {
                                progressDialog.show();
                            }
                            payState = "ali_pay_success";
                            queryPayStatus(orderSid, payState);
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        AppUtils.showToast(activity.getString(R.string.pay_affirming), 1000);
                        payState = "ali_pay_confirming";
                        openOrderDetail(payState);
                    } else {
                        AppUtils.showToast(activity.getString(R.string.pay_fail), 1000);
                        payState = "ali_pay_fail";
                        openOrderDetail(payState);
                    }
                    break;
                }
            }
        }
    };

    private void clearText(EditText editText) {
        editText.setText("");
    }

    /**
     * This receives WeChat's result under the action name taken from R.string.com_talverix_b7buyer.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onReceive(Context context, Intent intent) {
            // A missing err_code defaults to -9, which matches no case; any code other than 0, -1
            // or -2 is also ignored and leaves the screen as it is.
            if (intent.getAction().equals(activity.getString(R.string.com_talverix_b7buyer))) {
                String payState = "";
                int errCode = intent.getIntExtra("err_code", -9);
                switch (errCode) {
                    case 0: {
                        retryCount = 0;
                        if (!StringUtils.isEmpty(progressDialog)) {
                            progressDialog.show();
                        }
                        payState = "wx_pay_success";
                        queryPayStatus(orderSid, payState);
                        break;
                    }
                    case -1: {
                        AppUtils.showToast(activity.getString(R.string.change_other_pay_away), 1000);
                        payState = "wx_pay_fail";
                        openOrderDetail(payState);
                        break;
                    }
                    case -2: {
                        AppUtils.showToast(activity.getString(R.string.pay_dismiss), 1000);
                        payState = "wx_pay_cancel";
                        openOrderDetail(payState);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The flag is cleared first so the positive button's guard lets one tap through; that tap sets
     * the flag again and opens the screen for setting a payment password.
     */
    private void showSetPayPasswordDialog() {
        AppSession.setSubmitting(false);
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.not_set_pay_pwd));
        dialog.setPositiveButton(activity.getString(R.string.go_to_set), new ConfirmDialog.PositiveListener() {
            @Override
            public void onPositiveClick() {
                if (!AppSession.isSubmitting()) {
                    AppSession.setSubmitting(true);
                    ARouter.getInstance().build("/app/inputRandomCode").navigation();
                    dialog.dismiss();
                }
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPasswordDialog() {
        AppSession.setSubmitting(false);
        if (passwordDialog == null || !passwordDialog.isShowing()) {
            passwordDialog = new BalanceDialog(activity);
            passwordDialog.setCancelButton(activity.getString(R.string.main_cancel), new BalanceDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    passwordDialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput with HIDE_NOT_ALWAYS hides the keyboard after the dialog
                    // closes.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            passwordDialog.setConfirmButton(activity.getString(R.string.main_enter), new BalanceDialog.BalanceConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!AppSession.isSubmitting()) {
                        AppSession.setSubmitting(true);
                        verifyPassword(passwordDialog.passwordEdit);
                    }
                }
            });
            passwordDialog.show();
        }
    }

    /**
     * Opens the main screen on fragment 0, while the add-on hint opens fragment 1.
     */
    public void goToMain() {
        ARouter.getInstance().build("/app/main").withInt("mFragmentId", 0).navigation();
    }

    /**
     * In pickup mode the chooser is not opened and only the submitting flag is cleared.
     */
    public void chooseAddress() {
        if (sendMode == 1) {
            AppSession.setSubmitting(false);
        } else {
            ARouter.getInstance().build("/app/addressChoose").navigation(activity, 4);
        }
    }

    /**
     * Runs the address and date checks of checkAndPay without requiring a set mode, then shows the
     * payment panel; choosing a method there goes through balanceListener to checkAndPay.
     */
    public void validateSubmit() {
        if (sendMode == 0 && (StringUtils.isEmpty(addressView.getText().toString()) || addressView.getText().toString().equals(activity.getString(R.string.main_null)))) {
            if (addressOutOfScope) {
                AppUtils.showToast(activity.getString(R.string.send_address_not_in_scope), 1000);
                AppSession.setSubmitting(false);
            } else {
                showAddressDialog();
            }
        } else if (StringUtils.isEmpty(sendDate)) {
            AppUtils.showToast(activity.getString(R.string.main_time_range_null), 1000);
            showTimeRangePicker();
        } else {
            showBalancePopup();
        }
    }

    /**
     * Boxes each int into the array in the same order.
     */
    private JsonArray toCouponList(int[] intArray) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < intArray.length; i++) {
            list.add(Integer.valueOf(intArray[i]));
        }
        return list;
    }

    /**
     * The field is nulled after unregistering, so a second call does nothing.
     */
    public void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            activity.unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * Tapping the add-on hint opens fragment 1 of the main screen.
     */
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ARouter.getInstance().build("/app/main").withInt("mFragmentId", 1).navigation();
        }
    };

    /**
     * orderSid is read when the check runs, not when it is posted.
     */
    private class DelayedStatusCheck implements Runnable {
        String state;

        public DelayedStatusCheck(String state) {
            this.state = state;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void run() {
            queryPayStatus(orderSid, state);
        }
    }

    /**
     * Closes the status progress dialog only when it is showing.
     */
    private void dismissProgress() {
        if (!StringUtils.isEmpty(progressDialog) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Bridges the payment panel to this presenter: the chosen action sets payType before
     * checkAndPay reads it.
     */
    private PaymentPanel.PayMethodListener balanceListener = new PaymentPanel.PayMethodListener() {
        @Override
        public void onPayMethodSelected(PayAction action) {
            setPayType(action.getPayType());
            checkAndPay();
        }
    };

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Always finishes this activity after opening the order detail, so each pay outcome leaves the
     * screen.
     */
    private void openOrderDetail(String payState) {
        ARouter.getInstance().build("/app/orderDetail")
                .withString("mOrderSid", orderSid)
                .withString("mPayState", payState)
                .withBoolean("mIsFirstIn", true)
                .navigation();
        activity.finish();
    }

    private void showBalancePopup() {
        balanceView.show(parentView);
    }

    /**
     * Runs only when activity is non-empty by StringUtils.isEmpty.
     */
    private void dismissLoading() {
        if (!StringUtils.isEmpty(activity)) {
            activity.loadingDialog.dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showLoading() {
        if (AppUtils.isActivityAlive(activity)) {
            activity.loadingDialog.show();
            activity.loadingDialog.setBackground(R.color.app_base_color);
            Window window = activity.loadingDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = AppConfig.getScreenWidth();
            params.height = AppConfig.getScreenHeight() - new StringUtils().dp2px(BuyerApplication.getInstance(), 69.0F);
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * Clears the container and inflates one row per goods item in list order, filling image, name,
     * shop, attribute, spec, price, amount and special tag.
     */
    private void renderGoodsList(List<Goods> goods) {
        Iterator<Goods> iterator = goods.iterator();
        goodsContainer.removeAllViews();
        while (iterator.hasNext()) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.subitem_order_goods1, goodsContainer, false);
            // The row is inflated with attachToRoot false; any parent it does have is removed
            // before it is added.
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView itemImg = (ImageView) view.findViewById(R.id.iv_item_img);
            TextView goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            TextView goodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
            TextView goodsAmount = (TextView) view.findViewById(R.id.tv_goods_amount);
            TextView shopName = (TextView) view.findViewById(R.id.tv_shop_name);
            TextView spec = (TextView) view.findViewById(R.id.tv_spec);
            TextView attr = (TextView) view.findViewById(R.id.tv_attr);
            TextView tag = (TextView) view.findViewById(R.id.tv_special);
            Goods goodsItem = iterator.next();
            String uri = goodsItem.getImageUrl();
            // Loads a 150 by 150 sized image URL through Picasso, showing the product placeholder
            // while loading and on error.
            com.squareup.picasso.Picasso.with(activity).load(AppUtils.getSizedImageUrl(uri, 150.0F, 150.0F, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(itemImg);
            goodsName.setText(goodsItem.getGoodsName());
            shopName.setText(goodsItem.getShopName());
            if (StringUtils.isEmpty(goodsItem.getAttr())) {
                attr.setVisibility(View.GONE);
            } else {
                attr.setVisibility(View.VISIBLE);
                attr.setText(goodsItem.getAttr());
            }
            if (StringUtils.isEmpty(goodsItem.getSpec())) {
                spec.setVisibility(View.GONE);
            } else {
                spec.setVisibility(View.VISIBLE);
                spec.setText(goodsItem.getSpec());
            }
            goodsPrice.setText(activity.getString(R.string.RMB) + goodsItem.getPrice());
            goodsAmount.setText(activity.getString(R.string.amount_flag) + goodsItem.getAmount());
            // The special tag is shown only when the item's tag equals 1.
            tag.setVisibility(goodsItem.getSpecialTag() == 1 ? View.VISIBLE : View.GONE);
            goodsContainer.addView(view);
        }
    }
}
