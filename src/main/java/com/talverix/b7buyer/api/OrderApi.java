/*
 * Fetches the score list of the given type and hands the raw data array to the callback with an
 * empty string as the second value, or passes the response status to onError.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class OrderApi extends BaseApi {
    public OrderApi(Activity activity) {
        super(activity);
    }

    public void getScoreList(int type,final Callback callback) {
        http.getScoreList(activity, type, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray orders = data.getJsonArray("data");
                // A missing array becomes empty, so callers never receive null on success.
                if(orders == null) {
                    orders = new JsonArray();
                }
                callback.onResult(orders,"");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
