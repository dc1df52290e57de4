/*
 * Wraps the order requests on the inherited http client for one activity. Each public method
 * starts one request, and its ResultCallback turns the reply into a single onResult or onError
 * call on the caller's Callback. Failures always forward the raw response unchanged. On success
 * the caller gets a parsed ItemDetail, the response or its data object, or two empty strings when
 * only the outcome matters. fetchOrderDetail is the only caller of parseOrder, which maps the data
 * object field by field and fills the goods list through AppSession.parseGoods.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResultCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * 订单相关接口
 */

public class OrderController extends BaseApi {

    /**
     * Hands the activity to BaseApi, which supplies the activity and http fields that every
     * request below uses.
     */
    public OrderController(Activity activity) {
        super(activity);
    }

    /**
     * On success the callback receives a parsed ItemDetail and an empty message. On failure the
     * raw response goes to onError unchanged.
     */
    public void fetchOrderDetail(String orderId, String shopId, final Callback callback) {
        // The ids go to getOrderInfo as given; the result arrives later on the ResultCallback, so
        // this method returns nothing the caller can use.
        http.getOrderInfo(activity, orderId, shopId, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult(parseOrder(result), "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Builds an ItemDetail from the reply's data object by copying each key into its setter. Flags
     * and counts are read with getInt; prices, ids and text are read with getString, so prices
     * stay strings exactly as sent.
     */
    private ItemDetail parseOrder(JsonObject json) {
        ItemDetail order = new ItemDetail();
        // Every field below is read from data, so the reply must carry a data object; other
        // top-level keys are ignored.
        JsonObject data = json.getJsonObject("data");
        order.setBackTag(data.getInt("back_tag"));
        order.setBuyerAddress(data.getString("buyer_address"));
        order.setBuyerMobile(data.getString("buyer_mobile"));
        order.setBuyerName(data.getString("buyer_name"));
        order.setBuyerRemark(data.getString("buyer_remark"));
        // Only create_time is reformatted, through AppSession.formatNumber; the list parser in
        // OrderListController stores the same key raw.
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
        order.setEnableShare(data.getInt("is_enable_share"));
        order.setShareImageUrl(data.getString("share_image_url"));
        JsonArray goods = data.getJsonArray("goods");
        // A reply without goods is treated as an empty array, so the loop runs zero times and the
        // order keeps the goods list ItemDetail starts with.
        if (goods == null) goods = new JsonArray();
        for (int k = 0; k < goods.length(); k++) {
            JsonObject obj = goods.getJsonObject(k);
            Goods purchase = AppSession.parseGoods(obj);
            // Goods are appended to the list that getGoodsList returns, so they reach the order
            // only if that getter hands out the order's own list.
            order.getGoodsList().add(purchase);
        }
        return order;
    }

    /**
     * Unlike getOrderPayInfo, the caller gets only the data object of the reply, not the whole
     * response.
     */
    public void getShareInfo(String orderId, final Callback callback) {
        http.getShareInfo(activity, orderId, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                JsonObject info = result.getJsonObject("data");
                callback.onResult(info, "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Only the order's sid is sent. On success the callback gets two empty strings, so any new
     * order state has to be fetched again.
     */
    public void cancelOrder(ItemDetail order, final Callback callback) {
        http.cancelOrder(activity, order.getOrderSid(), new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Checks that the order can still be paid (check_order). Success carries no data.
     */
    public void checkOrder(ItemDetail order, final Callback<String, String> callback) {
        http.checkOrder(activity, order.getOrderSid(), new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    public void payFinish(ItemDetail order, final Callback callback) {
        // The sid is passed in both id positions, followed by the order price string as stored on
        // the ItemDetail.
        http.payFinish(activity, order.getOrderSid(), order.getOrderSid(), order.getOrderPrice(), new ResultCallback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * feedback is forwarded untouched. On success the whole response, not just its data object,
     * goes to onResult for the caller to unpack.
     */
    public void getOrderPayInfo(ItemDetail order, int feedback, final Callback callback) {
        http.getOrderPayInfo(activity, order.getOrderSid(), feedback, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult(result, "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Takes a bare order id rather than an ItemDetail; success carries no data.
     */
    public void checkPayPwd(String orderId, final Callback callback) {
        http.checkPayPwd(activity, orderId, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }
}
