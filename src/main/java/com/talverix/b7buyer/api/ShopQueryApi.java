/*
 * Wraps three buyer requests: sending a random code with a type, a register call with province,
 * city and address, and reading buyer info. The first two only signal success, with two empty
 * strings. getBuyerInfo returns the object under the reply's data key.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class ShopQueryApi extends BaseApi {

    public ShopQueryApi(Activity activity) {
        super(activity);
    }

    /**
     * code and type go to http unchanged, and nothing in the success reply is read.
     */
    public void sendRandomCode(String code, int type, final Callback<String, String> callback) {
        http.sendRandomCode(activity, code, type, new ResponseCallback() {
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

    /**
     * Lookup by province, city and address, with the same result contract as sendRandomCode.
     */
    public void register(String province, String city, String address, final Callback<String, String> callback) {
        http.register(activity, province, city, address, new ResponseCallback() {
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

    public void getBuyerInfo(final Callback<JsonObject, String> callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // The data object is passed on as is, with an empty string as the second value.
                // Failures go to onError with the server status.
                JsonObject defaultQuery = data.getJsonObject("data");
                callback.onResult(defaultQuery, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
