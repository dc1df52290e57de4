/*
 * Both requests hand the caller a second value that is an empty string; loadList sends the market
 * id from AppSession, while loadBuyerInfo sends no parameters.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * Wraps the buyer's startup and profile requests. On success the caller gets the server's "data"
 * field. On failure it gets the raw response through onError.
 */
public class ProfileApi extends BaseApi {

    public ProfileApi(Activity activity) {
        super(activity);
    }

    /**
     * Fetches startup information scoped to the currently chosen market.
     */
    public void loadList(final Callback<JsonArray, String> callback) {
        http.getStartupInfo(activity, AppSession.getMarketIid(),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        // The data array is passed on as returned, without the empty-array
                        // replacement that the cart and search wrappers apply.
                        JsonArray data = response.getJsonArray("data");
                        callback.onResult(data, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void loadBuyerInfo(final Callback<JsonObject, String> callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                // The data object is likewise passed on exactly as getJsonObject returns it.
                JsonObject data = response.getJsonObject("data");
                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });

    }

}
