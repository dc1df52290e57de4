/*
 * Fetches the buyer info and passes the object under the reply's data key to the callback as the
 * config, with an empty string as the second value. Failures pass the response status to onError.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class ConfigApi extends  BaseApi{
    public ConfigApi(Activity activity) {
        super(activity);
    }

    public void getBuyerInfo(final Callback<JsonObject,String> callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonObject config=data.getJsonObject("data");
                callback.onResult(config,"");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
