/*
 * Groups buyer profile, image upload, goods list, cart count, spec and add-to-cart requests on the
 * inherited http helper. Each method builds its request from the session's market id or its own
 * arguments, then reports the parsed or raw reply through a raw Callback. Every failure reaches
 * onError with the raw response. getGoodsList and addCart take their numbers as varargs and read
 * them by position.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ShopApi extends BaseApi {

    public ShopApi(Activity activity) {
        super(activity);
    }

    public void loadProfile(final Callback callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {

                JsonObject data = response.getJsonObject("data");

                // The "data" object is passed on as read, without parsing or an empty default.
                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void uploadImage(String token, final Bitmap bitmap, final Callback callback) {
        http.uploadHeadImg(activity, token, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Success hands back the Bitmap the caller passed in. Nothing is read from the
                // reply, and only the token goes into the request.
                callback.onResult(bitmap, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * ids must hold at least three values, read as cookbook id, focusNum and couponType; fewer
     * throw ArrayIndexOutOfBoundsException. For example, getGoodsList(cb, 12, 1, 0) asks for
     * cookbook 12 with focusNum 1 and couponType 0.
     */
    public void getGoodsList(final Callback callback, int... ids) {
        int cookbookId = ids[0];
        int focusNum = ids[1];
        int couponType = ids[2];

        int marketId = AppSession.getMarketIid();
        // The empty string and 0 are fixed arguments of this request.
        http.getGoodsList(activity, marketId, cookbookId, "", 0, focusNum, couponType, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                List<Goods> goodsList = new ArrayList<>();

                JsonArray goodsArray = response.getJsonArray("data");
                // A missing "data" array gives an empty Goods list instead of a failure.
                if (goodsArray == null) {
                    goodsArray = new JsonArray();
                }

                int len = goodsArray.size();
                for (int index = 0; index < len; ++index) {
                    JsonObject goodsJson = goodsArray.getJsonObject(index);

                    Goods goods = AppSession.parseGoods(goodsJson);

                    goodsList.add(goods);
                }

                callback.onResult(goodsList, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * Reports the int in "data" from the cart count request. Failures reach onError.
     */
    public void loadCount(final Callback callback) {
        int marketId = AppSession.getMarketIid();
        http.getCartAmount(activity, marketId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                int data = response.getInt("data");
                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void loadSpecsOf(Goods goods, final Callback callback) {

        // The spec request receives the goods' shop id and spu id, the same pair
        // CartApi3.loadGoodsSpecs takes, but here failures do reach onError.
        int goodsIid = goods.getShopId();
        int specId = goods.getSpuId();

        http.getShopGoodsSkuList(activity, goodsIid, specId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray specs = response.getJsonArray("specs");
                JsonObject goods = response.getJsonObject("goods");
                callback.onResult(specs, goods);
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * prices needs at least three values, sent in the order CartApi3.addToCart uses for shop id,
     * goods id and quantity. Success reports prices[2], so addCart(cb, 4, 9, 2) reports 2.
     */
    public void addCart(Callback callback, int... prices) {
        http.addCart(activity, prices[0], prices[1], prices[2], new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(prices[2], "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
