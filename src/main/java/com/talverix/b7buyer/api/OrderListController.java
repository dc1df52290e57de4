/*
 * Wraps the order list requests: summary, paged list, rebuy, cancel and applyBack each start one
 * http request and report through the caller's Callback. fetchOrderList hands the reply to
 * parseOrderList. That method builds one ItemDetail per entry, fills its goods through
 * AppSession.parseGoods, and drops entries whose order sid matches one already kept. The
 * currentOrder field is reused as the scratch order in that loop, so after a parse it holds the
 * last entry read, even when that entry was dropped.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.ItemDetail;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResultCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Each fetch reports through its Callback: onResult on success, and onError with the raw
 * response on failure.
 */
public class OrderListController extends BaseApi {

    /**
     * Overwritten on each pass of the parseOrderList loop; nothing else in this class reads it.
     */
    private ItemDetail currentOrder;

    public OrderListController(Activity activity) {
        super(activity);
    }

    /**
     * The summary reply is passed on whole, and the caller reads its own keys.
     */
    public void fetchOrderSummary(final Callback<JsonObject, String> callback) {
        http.getOrderSummary(activity, new ResultCallback() {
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
     * orderType, index and count are forwarded unchanged, so the caller chooses the page.
     */
    public void fetchOrderList(int orderType, int index, int count, final Callback<List<ItemDetail>, String> callback) {
        http.getOrderList(activity, orderType, index, count, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // Parsing runs on the success path and ends in exactly one onResult call, even
                // when the list is empty.
                parseOrderList(result, callback);
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    private void parseOrderList(JsonObject json, final Callback<List<ItemDetail>, String> callback) {
        List<ItemDetail> list = new ArrayList<>();
        // A missing data array is treated as empty, so the caller receives an empty list rather
        // than an error.
        JsonArray data = json.getJsonArray("data");
        if (data == null) data = new JsonArray();
        for (int k = 0; k < data.length(); k++) {
            JsonObject obj = data.getJsonObject(k);
            currentOrder = new ItemDetail();
            currentOrder.setAllowComment(obj.getInt("is_allow_comment"));
            currentOrder.setGoodsAmount(obj.getInt("goods_amount"));
            // create_time is kept as sent, without the AppSession.formatNumber step that
            // OrderController.parseOrder applies.
            currentOrder.setCreateTime(obj.getString("create_time"));
            currentOrder.setOrderPrice(obj.getString("order_price"));
            currentOrder.setStateTag(obj.getInt("state_tag"));
            currentOrder.setOrderSid(obj.getString("order_sid"));
            currentOrder.setBackTag(obj.getInt("back_tag"));
            currentOrder.setStateTag2(obj.getInt("state_tag2"));
            currentOrder.setMarketIid(obj.getInt("market_iid"));
            currentOrder.setIssueMobile(obj.getString("issue_mobile"));
            JsonArray goods = obj.getJsonArray("goods");
            // Entries without goods keep the goods list ItemDetail starts with.
            if (goods == null) goods = new JsonArray();
            for (int i = 0; i < goods.length(); i++) {
                JsonObject goodsInfo = goods.getJsonObject(i);
                Goods purchase = AppSession.parseGoods(goodsInfo);
                currentOrder.getGoodsList().add(purchase);
            }
            // skip orders already in the list
            boolean found = false;
            // A linear scan over the orders kept so far, so the first order with a given sid wins.
            // For example, sids A, B, A give the list [A, B], and the second A is discarded along
            // with its goods.
            for (int p = 0; p < list.size(); p++) {
                if (list.get(p).getOrderSid().equals(currentOrder.getOrderSid())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                list.add(currentOrder);
            }
        }
        callback.onResult(list, "");
    }

    public void rebuyOrder(String shopId, final Callback<String, String> callback) {
        http.rebuyOrder(activity, shopId, new ResultCallback() {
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
     * As with rebuyOrder, nothing from the response reaches the caller.
     */
    public void cancelOrder(String shopId, final Callback<String, String> callback) {
        // The string argument is sent as the only id to the same http.cancelOrder that
        // OrderController calls with an order sid.
        http.cancelOrder(activity, shopId, new ResultCallback() {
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
     * Sends the order sid and the free text content; success carries no data.
     */
    public void applyBack(ItemDetail order, String content, final Callback<String, String> callback) {
        http.applyBack(activity, order.getOrderSid(), content, new ResultCallback() {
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
