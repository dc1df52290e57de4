/*
 * Wraps three requests: a keyword goods search parsed into Goods objects, posting a comment with a
 * JSON array payload, and fetching an upload token string. Each reports through a Callback and
 * passes failures on as the raw response.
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

public class GoodsSearchApi extends BaseApi {

    public GoodsSearchApi(Activity activity) {
        super(activity);
    }

    /**
     * Sends the keyword with an empty second argument. The goods sit under data.goods, and "data"
     * must be present because it is read without a null check.
     */
    public void getOrderInfo(String keyword, final Callback<List<Goods>, String> callback) {
        http.getOrderInfo(activity, keyword, "", new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonObject data = response.getJsonObject("data");
                JsonArray goodsList = data.getJsonArray("goods");
                // A missing goods array gives an empty result list rather than a failure.
                if (goodsList == null) goodsList = new JsonArray();

                List<Goods> results = new ArrayList<>();
                for (int index = 0, len = goodsList.size(); index < len; ++index) {
                    results.add(AppSession.parseGoods(goodsList.getJsonObject(index)));
                }

                callback.onResult(results, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * Success reports only empty strings. A failure passes the raw response to onError.
     */
    public void addComment(String token, int marketId, String iphone, JsonArray array, final Callback<String, String> callback) {
        http.addComment(activity, token, marketId, iphone, array, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void fetchToken(final Callback<String, String> callback) {
        http.getQiniuUploadToken(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {

                // Unlike the other replies here, the token is read from the top level, not from a
                // "data" object.
                String data = response.getString("token");

                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
