/*
 * Shows one order: a header with delivery and state rows, a goods list, and a footer with prices
 * and times. The layout is built in onCreate in three steps. initData inflates the header and
 * footer and creates the adapter and WeChat API, initView attaches them to the list and looks up
 * their child views, and then the presenter is created with this activity. The public setters and
 * show methods fill those views and open the payment, balance, password and service dialogs.
 * Sharing a mini program takes two calls: shareMiniProgram builds the message on a worker thread
 * and sendWechatShare sends whatever wxRequest holds.
 */
package com.talverix.b7buyer.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.presenter.OrderDetailPresenter;
import com.talverix.b7buyer.presenter.adapter.BaseListAdapter;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Dismissable;
import com.talverix.b7buyer.util.RefreshCallback;
import com.talverix.b7buyer.util.ShareHelper;
import com.talverix.b7buyer.view.ui.BalanceDialog;
import com.talverix.b7buyer.view.ui.ConfirmDialog;
import com.talverix.b7buyer.view.ui.PaymentPanel;
import com.talverix.b7buyer.view.ui.SharePopupView;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

@Route(path = "/app/orderDetail")
public class OrderDetailActivity extends BaseActivity {

    /**
     * Set from the "mOrderSid" extra, and restoreState can overwrite it with the value saved under
     * "order_sid".
     */
    @Autowired
    public String orderSid;
    @Autowired
    public String payState;
    /**
     * state, state2 and backTag are 0 when the Intent lacks their extras.
     */
    @Autowired
    int state;
    @Autowired
    int state2;
    @Autowired
    int backTag;
    /**
     * Cleared when the service popup opens, and setPayState sets it to whether the pay state is 0.
     */
    @Autowired
    boolean isFirstIn;
    public View headerView;
    public View footerView;
    public Button payButton;
    public ImageButton moreButton;
    public ListView listView;
    private View addressLayout;
    public View serviceView;
    private TextView sendWayText;
    private TextView addressText;
    private TextView personNameText;
    private TextView personPhoneText;
    private TextView sendPersonText;
    private TextView orderSidText;
    private TextView orderStateText;
    private TextView couponText;
    private TextView goodsPriceText; //商品总价
    private TextView sendMoneyText; //邮费
    private TextView orderPriceText; //订单总价
    private TextView orderSidText1;
    private TextView createTimeText;
    private TextView sendTimeText;
    private TextView realPayText;
    private TextView consigneeText;
    private LinearLayout consigneeLayout;
    private View sendStateLayout;
    private ImageView sendStateIcon;
    public SwipeToLoadLayout swipeLayout3;
    private BaseListAdapter<Goods> goodsAdapter;
    public ImageView iconView;
    private PaymentPanel priceDialog;
    private ConfirmDialog setPwdDialog;
    private SharePopupView serviceDialog;
    public BalanceDialog payDialog;
    private View parentView;
    private ShareHelper shareHelper;
    private IWXAPI wxApi;
    /**
     * Created once and reused. shareMiniProgram replaces its message on the main thread, and
     * sendWechatShare sends it.
     */
    private SendMessageToWX.Req wxRequest = new SendMessageToWX.Req();

    public int getState() {
        return state;
    }

    public int getState2() {
        return state2;
    }

    public int getBackTag() {
        return backTag;
    }

    public boolean isFirstIn() {
        return isFirstIn;
    }

    public BaseListAdapter<Goods> getGoodsAdapter() {
        return goodsAdapter;
    }

    /**
     * The keys written here must match those read in restoreState, which puts the order sid and
     * session balance back after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("order_sid", orderSid);
        outState.putString("buyer_balance_money", AppSession.getBalanceMoney());
    }

    // Init state
    private void restoreState(Bundle savedInstanceState) {
        // When the check passes, both values are overwritten from the Bundle, and a key absent
        // from it yields null.
        if (!StringUtils.isEmpty(savedInstanceState)) {
            orderSid = savedInstanceState.getString("order_sid");
            AppSession.setBalanceMoney(savedInstanceState.getString("buyer_balance_money"));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);
        // Restore instance state
        restoreState(savedInstanceState);
        // initData must come before initView, which adds the inflated header, footer and adapter
        // to the list. The presenter is created last, so every view it can reach already exists.
        initData();
        initView();
        initPresenter();
    }

    private void initData() {
        // Inflated with no parent and kept in fields, because initView looks up their child views
        // through them.
        headerView = LayoutInflater.from(this).inflate(R.layout.list_detail_order_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_detail_order_footer, null);
        goodsAdapter = new GoodsAdapter();
        pageName = "order_detail";
        shareHelper = new ShareHelper(this);

        // The same app id goes to createWXAPI and registerApp. isWXAppInstalled and sendReq later
        // use this wxApi.
        wxApi = WXAPIFactory.createWXAPI(BuyerApplication.getContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initView() {
        // The header and footer are added before setAdapter, which list views on older Android
        // versions require.
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(goodsAdapter);
        swipeLayout3 = (SwipeToLoadLayout) findViewById(R.id.sll_layout);
        payButton = (Button) findViewById(R.id.btn_pay);
        moreButton = (ImageButton) findViewById(R.id.iv_more);
        serviceView = findViewById(R.id.rl_service);
        // The header's child views are found through headerView itself, not through the activity.
        addressLayout = headerView.findViewById(R.id.ll_address);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        serviceDialog = new SharePopupView(this);
        parentView = findViewById(R.id.parent_view);
        // The inherited swipeLayout field gets the same view as swipeLayout3.
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.sll_layout);
        sendWayText = (TextView) headerView.findViewById(R.id.tv_title_send_way);
        addressText = (TextView) headerView.findViewById(R.id.tv_person_address);
        personNameText = (TextView) headerView.findViewById(R.id.tv_person_name);
        personPhoneText = (TextView) headerView.findViewById(R.id.tv_person_phone);
        sendPersonText = (TextView) headerView.findViewById(R.id.tv_send_person);
        orderSidText = (TextView) headerView.findViewById(R.id.tv_order_sid);
        orderStateText = (TextView) headerView.findViewById(R.id.tv_order_state);
        couponText = (TextView) footerView.findViewById(R.id.tv_coupon);
        goodsPriceText = (TextView) footerView.findViewById(R.id.tv_goods_price);
        sendMoneyText = (TextView) footerView.findViewById(R.id.tv_send_money);
        orderPriceText = (TextView) footerView.findViewById(R.id.tv_order_price);
        orderSidText1 = (TextView) footerView.findViewById(R.id.tv_order_sid1);
        createTimeText = (TextView) footerView.findViewById(R.id.tv_create_time);
        sendTimeText = (TextView) footerView.findViewById(R.id.tv_send_time);
        realPayText = (TextView) footerView.findViewById(R.id.tv_real_pay);
        consigneeText = (TextView) headerView.findViewById(R.id.tv_consignee);
        consigneeLayout = (LinearLayout) headerView.findViewById(R.id.ll_consignee);
        sendStateLayout = headerView.findViewById(R.id.rl_order_send_state);
        sendStateIcon = (ImageView) headerView.findViewById(R.id.iv_order_send_state);

        // 设置字号
        sendWayText.setTextSize(AppSession.headerTextSize);
        // Header rows use headerTextSize, footer rows use bodyTextSize, and the order total uses
        // priceTextSize. personPhoneText and sendPersonText keep their layout sizes.
        addressText.setTextSize(AppSession.headerTextSize);
        personNameText.setTextSize(AppSession.headerTextSize);
        orderSidText.setTextSize(AppSession.headerTextSize);
        orderStateText.setTextSize(AppSession.headerTextSize);
        couponText.setTextSize(AppSession.bodyTextSize);
        realPayText.setTextSize(AppSession.bodyTextSize);
        goodsPriceText.setTextSize(AppSession.bodyTextSize);
        orderPriceText.setTextSize(AppSession.priceTextSize);
        sendMoneyText.setTextSize(AppSession.bodyTextSize);
        orderSidText1.setTextSize(AppSession.bodyTextSize);
        createTimeText.setTextSize(AppSession.bodyTextSize);
        sendTimeText.setTextSize(AppSession.bodyTextSize);
        consigneeText.setTextSize(AppSession.headerTextSize);
    }

    private void initPresenter() {
        // The presenter is handed this activity and is not kept in a field here.
        new OrderDetailPresenter(this);
    }

    /**
     * Does nothing while the popup is already showing, so repeated calls don't reload the image or
     * reset the callbacks. Opening it clears isFirstIn and hides iconView.
     */
    public void showServiceDialog(String imageUrl, Dismissable dismissable, RefreshCallback refreshCallback) {
        if (StringUtils.isEmpty(serviceDialog) || !serviceDialog.isShowing()) {
            isFirstIn = false;
            serviceDialog.loadImage(imageUrl);
            serviceDialog.setDismissCallback(dismissable);
            serviceDialog.setShareCallback(refreshCallback);
            serviceDialog.showAt(parentView);
            setIconVisibility(View.GONE);
        }
    }

    /**
     * Does nothing but report an error if WeChat is not installed. Otherwise it fills
     * wxRequest.message on a worker thread, and sendWechatShare sends it later.
     */
    public void shareMiniProgram(final JsonObject shareInfo) {
        if (!wxApi.isWXAppInstalled()) {
            showError(getString(R.string.wechat_no_install));
        } else {
            // All share fields are read on the calling thread before the worker starts, so the
            // thread only captures final strings and the int.
            final String title = shareInfo.getString("title");
            final String content = shareInfo.getString("content");
            final String url = shareInfo.getString("url");
            final String imageUrl = shareInfo.getString("image_url");
            final String userName = shareInfo.getString(AppConstants.ORIGIN_APPID);
            final String path = shareInfo.getString("path");
            final int miniProgramType = shareInfo.getInt(AppConstants.MP_TYPE);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The image is downloaded on this worker thread, because network access on
                        // the main thread is not allowed on Android.
                        URL imgUrl = new URL(imageUrl);
                        InputStream inputStream = imgUrl.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // decodeStream returns null for data it can't decode. In that case no
                        // message is prepared and nothing is reported.
                        if (bitmap == null) {
                            return;
                        }
                        final int THUMB_SIZE = 280;
                        // The thumbnail is 280 pixels wide and keeps the aspect ratio, so an
                        // 800x600 image becomes 280 by 280/800*600 = 210 pixels.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, (int) (((float) THUMB_SIZE) / bitmap.getWidth() * bitmap.getHeight()), true);
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
                        miniProgramObj.miniprogramType = miniProgramType;// 正式版:0，测试版:1，体验版:2
                        miniProgramObj.userName = userName;     // 小程序原始id
                        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                        msg.title = title;                    // 小程序消息title
                        msg.description = content;               // 小程序消息desc
                        msg.thumbData = AppUtils.bitmapToBytes(thumbBmp, true);
                        // The message is assigned only after the download and scaling have both
                        // succeeded, on the main thread that sendWechatShare reads it from. If an
                        // exception occurs, it is only printed and wxRequest keeps its previous
                        // message.
                        runOnUiThread(() -> wxRequest.message = msg);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    public void setIconVisibility(int visibility) {
        this.iconView.setVisibility(visibility);
    }

    /**
     * Sends to a chat session the message wxRequest holds at that moment. If shareMiniProgram's
     * worker hasn't finished, that is the previous message, or null if none was ever prepared.
     */
    public void sendWechatShare() {
        wxRequest.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(wxRequest);
    }

    // Maps a list position (including header views) to the goods item id, or -1 if none
    public long getGoodsItemId(int position) {
        // With one header and three goods, position 0 returns -1, position 2 maps to adapter item
        // 1, and position 4, the footer, returns -1.
        int headerViewsCount = listView.getHeaderViewsCount();
        if (goodsAdapter != null && position >= headerViewsCount) {
            int adapterPosition = position - headerViewsCount;
            if (adapterPosition < goodsAdapter.getCount()) {
                return goodsAdapter.getItemId(adapterPosition);
            }
        }
        return -1L;
    }

    @Override
    public void showError(String info) {
    }

    /**
     * Takes an order state, not a visibility: 2 hides the address row and any other value shows
     * it.
     */
    public void setAddressVisibility(int state) {
        this.addressLayout.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
    }

    public void setSendWay(final String text) {
        this.sendWayText.setText(text);
    }

    public void setPersonPhone(final String text) {
        this.personPhoneText.setText(text);
    }

    public void showPerson(int state, ItemDetail orderDetail) {
        // State 0 shows the consignee's name and delivery address. Any other state shows the
        // shop number and the pickup address.
        this.sendPersonText.setText(state == 0 ? getString(R.string.send_person) : getString(R.string.shop_number));
        // For state 0 the name row shows the buyer's name; otherwise it shows the issue mobile
        // number.
        this.personNameText.setText(state == 0 ? orderDetail.getBuyerName() : orderDetail.getIssueMobile());
        this.addressText.setText(state == 0 ? getString(R.string.get_address).concat(orderDetail.getBuyerAddress()) : getString(R.string.get_address1).concat(orderDetail.getIssueAddress()));
    }

    public void showOrderInfo(ItemDetail orderDetail) {
        this.orderSidText.setText(orderDetail.getOrderSid());
        this.orderSidText1.setText(orderDetail.getOrderSid());
        this.goodsPriceText.setText(getString(R.string.RMB).concat(orderDetail.getGoodsPrice()));
        this.orderPriceText.setText(getString(R.string.RMB).concat(orderDetail.getOrderPrice()));
        this.couponText.setText(getString(R.string.RMB).concat(orderDetail.getUsedTicketPrice()));
        // Only postage goes through Money and is prefixed with main_flag. The other amounts use
        // the RMB string and are shown as received.
        Money money = new Money(orderDetail.getPostPrice()).round(Integer.valueOf(1), 2);
        this.sendMoneyText.setText(getString(R.string.main_flag).concat(money.toString()));
        // Splits the create time into its first 10 characters and characters 10 to 18, joined by
        // three spaces. A value shorter than 19 characters makes substring throw
        // StringIndexOutOfBoundsException.
        this.createTimeText.setText(orderDetail.getCreateTime().substring(0, 10).concat("   ").concat(orderDetail.getCreateTime().substring(10, 19)));
    }

    public void showSendTime(ItemDetail orderDetail) {
        // Without an issue date only the time-range name is shown. Otherwise the date comes first,
        // followed by four spaces.
        if (StringUtils.isEmpty(orderDetail.getIssueDate())) {
            this.sendTimeText.setText(orderDetail.getIssueTimeRangeName());
        } else {
            this.sendTimeText.setText(orderDetail.getIssueDate().concat("    ").concat(orderDetail.getIssueTimeRangeName()));
        }
    }

    public void showConsignee(ItemDetail orderDetail) {
        // An empty buyer remark hides the whole consignee row instead of showing a blank one.
        if (StringUtils.isEmpty(orderDetail.getBuyerRemark())) {
            consigneeLayout.setVisibility(View.GONE);
        } else {
            consigneeLayout.setVisibility(View.VISIBLE);
            this.consigneeText.setText(orderDetail.getBuyerRemark());
        }
    }

    public void setPayState(int state) {
        // State 0 shows the pay button, labels the amount wait_pay and sets isFirstIn. Any other
        // state hides the button and uses main_actual_payment.
        isFirstIn = (state == 0);
        this.payButton.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        this.realPayText.setText(state == 0 ? getString(R.string.wait_pay) : getString(R.string.main_actual_payment));
    }

    public void showPriceDialog(PaymentPanel.PayMethodListener listener, ItemDetail orderDetail) {
        // The balance comes from the session string and the amount due from the order price. A new
        // panel is built on every call.
        Money balanceMoney = new Money(AppSession.getBalanceMoney());
        Money needPay = new Money(orderDetail.getOrderPrice());
        priceDialog = new PaymentPanel(this);
        priceDialog.setPayMethodListener(listener); // 支付的选择
        priceDialog.setOrderPrice(needPay); // 共需支付金额
        priceDialog.setBalance(balanceMoney); // 我的余额
        priceDialog.show(parentView);
    }

    public void showSetPwdDialog(ConfirmDialog.PositiveListener listener) {
        // Each call replaces setPwdDialog, so dismissSetPwdDialog acts on the most recent dialog.
        setPwdDialog = new ConfirmDialog(this);
        setPwdDialog.setMessage(getString(R.string.not_set_pay_pwd));
        setPwdDialog.setPositiveButton(getString(R.string.go_to_set), listener);
        // Cancelling goes through dismissSetPwdDialog, which dismisses this dialog.
        setPwdDialog.setNegativeButton(getString(R.string.main_cancel), new ConfirmDialog.NegativeListener() {
            @Override
            public void onNegativeClick() {
                dismissSetPwdDialog();
            }
        });
        setPwdDialog.show();
    }

    public void dismissSetPwdDialog() {
        // Valid only after showSetPwdDialog has created the dialog, since the field is null until
        // then.
        this.setPwdDialog.dismiss();
    }

    public void showBalanceDialog(final BalanceDialog.BalanceConfirmListener balanceConfirmListener) {
        // While a balance dialog is showing, further calls do nothing. Otherwise a fresh dialog is
        // built, where Cancel dismisses it and Confirm goes to the caller's listener.
        if (payDialog == null || !payDialog.isShowing()) {
            payDialog = new BalanceDialog(this);
            payDialog.setCancelButton(getString(R.string.main_cancel), new BalanceDialog.OnCancelListener() {
                @Override
                public void onCancel() {
                    dismissPayDialog();
                }
            });
            payDialog.setConfirmButton(getString(R.string.main_enter), balanceConfirmListener);
            payDialog.show();
        }
    }

    public void dismissPayDialog() {
        // Requires showBalanceDialog to have run first, since payDialog is null until then.
        this.payDialog.dismiss();
    }

    public void setOrderState(String text) {
        orderStateText.setText(text);
    }

    public void setSendStateIcon(int res) {
        sendStateIcon.setImageResource(res);
    }

    public void setSendStateVisibility(int state) {
        // Takes a View visibility constant directly, unlike setAddressVisibility, which takes an
        // order state.
        sendStateLayout.setVisibility(state);
    }

    /**
     * An inner class, so rows can call the activity's getString. The items list comes from
     * BaseListAdapter.
     */
    public class GoodsAdapter extends BaseListAdapter<Goods> {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated and its children looked up only once. They are cached in a
            // ViewHolder stored as the view's tag, and recycled rows read the holder back with
            // getTag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(BuyerApplication.getContext(), R.layout.subitem_order_goods_detail, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_img);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_goods_name);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_goods_price);


                viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_goods_amount);
                viewHolder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
                viewHolder.specText = (TextView) convertView.findViewById(R.id.tv_spec);
                viewHolder.attrText = (TextView) convertView.findViewById(R.id.tv_attr);
                viewHolder.backAmountText = (TextView) convertView.findViewById(R.id.tv_back_amount);
                viewHolder.backPriceText = (TextView) convertView.findViewById(R.id.tv_back_price);
                viewHolder.specialText = (TextView) convertView.findViewById(R.id.tv_special);
                // 设置字号
                viewHolder.nameText.setTextSize(AppSession.bodyTextSize);
                viewHolder.priceText.setTextSize(AppSession.bodyTextSize);
                viewHolder.amountText.setTextSize(AppSession.bodyTextSize);
                viewHolder.shopNameText.setTextSize(AppSession.bodyTextSize);
                viewHolder.specText.setTextSize(AppSession.bodyTextSize);
                viewHolder.attrText.setTextSize(AppSession.bodyTextSize);
                viewHolder.backAmountText.setTextSize(AppSession.bodyTextSize);
                viewHolder.backPriceText.setTextSize(AppSession.bodyTextSize);
                viewHolder.specialText.setTextSize(AppSession.specialTextSize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Init view content
            Goods goods = items.get(position);
            viewHolder.nameText.setText(goods.getName());
            viewHolder.shopNameText.setText(goods.getShopName());
            viewHolder.specText.setText(goods.getSpec());
            // A null attribute shows as an empty string, not the text "null".
            viewHolder.attrText.setText(goods.getAttr() == null ? "" : goods.getAttr());
            viewHolder.priceText.setText(getString(R.string.main_flag) + goods.getPrice());
            viewHolder.amountText.setText(getString(R.string.amount_flag) + goods.getAmount());
            // The special label is visible only when getSpecial returns 1.
            viewHolder.specialText.setVisibility(goods.getSpecial() == 1 ? View.VISIBLE : View.GONE);

            // The placeholder image is shown while the image loads and stays if loading fails.
            com.squareup.picasso.Picasso.with(BuyerApplication.getContext()).load(AppUtils.replaceImageSize(goods.getImageUrl(), 75.0F, 75.0F, 1))
                    .placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(viewHolder.imageView);
            // The returned-goods amount and price are written only when backAmount is positive.
            if (goods.getBackAmount() > 0) {
                viewHolder.backAmountText.setText(getString(R.string.amount_back) + goods.getBackAmount()); //退货数量
                viewHolder.backPriceText.setText(getString(R.string.main_flag) + goods.getBackPrice()); //退货金额
            }
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can skip findViewById when it reuses a row.
     */
    private class ViewHolder {
        private ImageView imageView;
        private TextView nameText;
        private TextView priceText;  //商品单价
        private TextView amountText;  //商品数量
        private TextView shopNameText;   //商品所属商铺
        private TextView specText;    //商品规格
        private TextView attrText;    //商品属性
        private TextView backAmountText;  //退货数量
        private TextView backPriceText;  //退货金额
        private TextView specialText;
    }
}
