/*
 * Each method makes one call on the inherited HTTP helper and adapts its ResponseCallback to the
 * shared Callback. The methods differ only in which part of a successful reply they forward:
 * nothing, the "data" object, the "data" array or the whole reply. The second Callback value is
 * always an empty string.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * The login screen's requests: the code, the login, the buyer, the addresses and the nearby
 * markets. A failure passes the raw response on through onError.
 */
public class OrderApi2 extends BaseApi {

    public OrderApi2(Activity activity) {
        super(activity);
    }

    /**
     * Type 0 sends the code by SMS, type 1 by voice call. Success carries no payload.
     */
    public void sendRandomCode(String mobile, int type, final Callback<String, String> callback) {
        http.sendRandomCode(activity, mobile, type, new ResponseCallback() {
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

    /**
     * The mobile number and code are passed through as given. Only the reply's "data" object
     * reaches the caller, with no null substitution if it is missing.
     */
    public void login(String mobile, String code, final Callback<JsonObject, String> callback) {
        http.login(activity, mobile, code, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(response.getJsonObject("data"), "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * The reply is reduced the same way as in login: only its "data" object is forwarded.
     */
    public void loadProfile(final Callback<JsonObject, String> callback) {
        http.getBuyerInfo(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(response.getJsonObject("data"), "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * The market id comes from the caller here. TicketApi.getAddressList instead reads it from
     * AppSession.
     */
    public void getAddressList(int marketIid, final Callback<JsonArray, String> callback) {
        http.getAddressList(activity, marketIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(response.getJsonArray("data"), "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    /**
     * The whole response is handed on, since the market loader reads its "data" itself.
     */
    public void getMarketList(double longitude, double latitude, final Callback<JsonObject, String> callback) {
        http.getMarketList(activity, longitude, latitude, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Handing over the raw reply means a missing "data" key is left for the receiver
                // to detect.
                callback.onResult(response, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
