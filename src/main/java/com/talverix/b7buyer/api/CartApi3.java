/*
 * Wraps buyer-side goods requests on the inherited http helper and turns each JSON reply into
 * Callback results. It covers a list of liked goods with its total, removing a like, adding to the
 * cart and loading a goods item's spec options. Each method issues one request and answers only
 * through the callback it was given.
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

public class CartApi3 extends BaseApi {

    public CartApi3(Activity activity) {
        super(activity);
    }

    /**
     * Sends the session's market id alongside marketId and cook. Success reports the parsed Goods
     * list plus the "total_amount" int: three goods and a total of 40 give a list of size 3 and
     * 40.
     */
    public void getGoodsLikeList(int marketId, int cook, final Callback<List<Goods>, Integer> callback) {

        http.getGoodsLikeList(activity, AppSession.getMarketIid(), marketId, cook, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                List<Goods> goodsList = new ArrayList<>();

                JsonArray goodsArray = response.getJsonArray("data");
                int total = response.getInt("total_amount");
                // A missing "data" array yields an empty list, yet total_amount is still read and
                // reported.
                if (goodsArray == null) {
                    goodsArray = new JsonArray();
                }

                for (int index = 0, len = goodsArray.size(); index < len; ++index) {
                    // Each element is cast to JsonObject, so every entry must be a JSON object.
                    goodsList.add(AppSession.parseGoods((JsonObject) goodsArray.get(index)));
                }

                callback.onResult(goodsList, total);
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });

    }

    /**
     * Only the shop id and spu id are sent; no count is sent.
     */
    public void removeGoodsLike(Goods goods, final Callback<String, String> callback) {
        http.removeGoodsLike(activity, goods.getShopId(), goods.getSpuId(), new ResponseCallback() {
            @Override
            @android.support.annotation.RequiresApi(api = 17)
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void addToCart(int shopIid, int goodsIid, final int quantity, final Callback<Integer, String> callback) {
        http.addCart(activity, shopIid, goodsIid, quantity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Reports back the quantity that was sent, not a value read from the response.
                callback.onResult(quantity, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void loadGoodsSpecs(int goodsIid, int specIid, final Callback<JsonArray, JsonObject> callback) {
        http.getShopGoodsSkuList(activity, goodsIid, specIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Both values come from the top level of the reply and are passed on as read, with
                // no empty default.
                JsonArray specs = response.getJsonArray("specs");
                JsonObject goods = response.getJsonObject("goods");
                callback.onResult(specs, goods);
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }
}
