/*
 * Groups goods-level requests: reading one shop-info record, liking and unliking, listing goods by
 * category, the cart count, goods with their specs, and adding to the cart. Each method passes its
 * own ResponseCallback to http and reshapes the reply for a Callback. The market-scoped calls use
 * AppSession.getMarketIid(). Several methods send a fixed 0 as the second result value, while
 * getShopInfo and addCart echo back values the caller passed in.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品相关接口
 */

public class ProductApi extends BaseApi {
    public ProductApi(Activity activity) {
        super(activity);
    }

    /**
     * args must hold at least two elements. args[0] is unboxed to the int id sent to the server,
     * and args[1] must be an Integer, which comes back untouched as the second result so the
     * caller can match the reply to its own context.
     */
    public void getShopInfo(Callback<JsonObject, Integer> callback, Object ... args) {
        http.getShopInfo(activity, (int)args[0],new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonObject goods = data.getJsonObject("data");
                callback.onResult(goods, (Integer)args[1]);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * On success the whole reply object is returned, not its data field, with 0 as the second
     * value.
     */
    public void removeShopLike(int goodsId, final Callback<JsonObject, Integer> callback) {
        http.removeShopLike(activity, goodsId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult(data, 0);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * The reply shape is the same as in removeShopLike: the full reply object and 0.
     */
    public void addShopLike(int goodsId, final Callback callback) {
        http.addShopLike(activity, goodsId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult(data, 0);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }


    public void listGoodsByCategory(int categoryId, int offset, final Callback<List<Goods>, Integer> callback) {
        // The two fixed arguments after categoryId, 0 and an empty string, are sent on every call,
        // so only the category and the offset vary.
        http.getShopGoodsList(activity, AppSession.getMarketIid(), categoryId, 0, "", offset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray jArray = data.getJsonArray("data");
                if (jArray==null){
                    jArray=new JsonArray();
                }
                List<Goods> list=new ArrayList<>();
                for (int i = 0; i < jArray.size(); i++) {
                    JsonObject obj=jArray.getJsonObject(i);
                    list.add(AppSession.parseGoods(obj));
                }

                // The second value is always 0 here, because no total is read from the reply.
                callback.onResult(list, 0);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    public void fetchCount(final Callback<Integer, Integer> callback) {
        http.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // The count is the integer stored directly under data.
                int count = data.getInt("data");
                callback.onResult(count, 0);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {

            }
        });
    }

    public void fetchGoodsAndSpecs(int shopId, int spuId, Callback<JsonObject, JsonArray> callback) {
        http.getShopGoodsSkuList(activity, shopId, spuId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // goods and specs come from the top level of the reply, and neither gets the empty
                // default that the list methods apply.
                JsonObject goods = data.getJsonObject("goods");
                JsonArray specs = data.getJsonArray("specs");
                callback.onResult(goods, specs);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * ids needs at least three values, which are sent in order to addCart. On success the third
     * value, ids[2], is returned as the result; for example, ids {5, 12, 3} reports 3.
     */
    public void addCart(final Callback callback, final int ... ids) {
        http.addCart(activity, ids[0], ids[1], ids[2], new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult(ids[2], 0);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
