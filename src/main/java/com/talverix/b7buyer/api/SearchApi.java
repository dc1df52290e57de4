/*
 * Sends the given keyword through BuyerApi's updateBuyerInfo request and reports only success or
 * failure to the caller.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class SearchApi extends BaseApi {

    public SearchApi(Activity activity) {
        super(activity);
    }

    public void updateBuyerInfo(String keyword, final Callback callback) {
        http.updateBuyerInfo(activity, keyword, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                // The response is dropped: success carries two empty strings, failure the raw
                // response.
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
