/*
 * Adapts the inherited HTTP helper's buyer-info call to the shared Callback. Because the Callback
 * is raw, the first value reaches callers untyped, and they cast it to JsonObject themselves.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * The wallet page's request: the buyer info (balance, pay password state).
 */
public class UserApi extends BaseApi {

    public UserApi(Activity activity) {
        super(activity);
    }

    /**
     * Only the "data" object of get_buyer_info is passed on.
     */
    public void getBuyerInfo(final Callback callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(response.getJsonObject("data"), "");
            }

            @Override
            public void onFailure(JsonObject response) {
                // The failure path forwards the raw reply unchanged, as every adapter in this
                // package does.
                callback.onError(response);
            }
        });
    }
}
