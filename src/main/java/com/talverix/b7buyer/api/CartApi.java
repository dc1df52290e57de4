/*
 * Loads the buyer's liked shops for the current market page by page and removes a shop from that
 * list, adapting each server reply to a Callback.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.ShopItem;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CartApi extends BaseApi {
    public CartApi(Activity activity) {
        super(activity);
    }

    /**
     * Each element of the reply's data array becomes a ShopItem. A missing array yields an empty
     * list, so the callback still fires with that list and the total_amount count, for example
     * zero items alongside whatever total the server sent.
     */
    public void getShopLikeList(int page, final Callback<List<ShopItem>, Integer> callback) {
        http.getShopLikeList(activity, AppSession.getMarketIid(), page, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                List<ShopItem> datas = new ArrayList<>();

                JsonArray shops = data.getJsonArray("data");
                int totalAmount = data.getInt("total_amount");

                if (shops == null) {
                    shops = new JsonArray();
                }
                // The cast assumes every array element is a JsonObject.
                for (int i = 0; i < shops.size(); i++) {
                    JsonObject objShop = (JsonObject) shops.get(i);
                    ShopItem item = new ShopItem(objShop);
                    datas.add(item);
                }
                callback.onResult(datas, totalAmount);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * Only the item's shop id is sent. On success both result values are empty strings, so callers
     * learn only that the removal went through.
     */
    public void removeCollectedShop(ShopItem item, final Callback<String, String> callback) {
            int shopIid = item.getShopIid();
            http.removeShopLike(activity, shopIid, new ResponseCallback() {
                @Override
                public void onSuccess(JsonObject data) {
                    callback.onResult("", "");
                }

                @Override
                public void onFailure(JsonObject responseStatus) {
                    callback.onError(responseStatus);
                }
            });
    }
}
