/*
 * Posts a single feedback request through the inherited http helper and reports the outcome
 * through a raw Callback, taking no data from a successful reply.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class GoodsActionApi extends BaseApi {

    public GoodsActionApi(Activity activity) {
        super(activity);
    }

    /**
     * Sends the feedback text (add_feedback). Success reports empty strings; a failure passes the
     * raw response on.
     */
    public void addFeedback(String goodsIid, final Callback callback) {
        // The goodsIid string is handed to the request unchanged; nothing is parsed or checked
        // here.
        http.addFeedback(activity, goodsIid, new ResponseCallback() {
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
}
