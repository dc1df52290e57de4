/*
 * Handles addresses and nearby markets: adding an address, listing saved addresses, and listing
 * markets around a position. Successful results reach the Callback with an empty string as the
 * second value, and failures go to onError.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class StoreApi extends BaseApi {

    public StoreApi(Activity activity) {
        super(activity);
    }

    public void addAddress(String address, String user, String phone, String region, String number,
                            double lat, double lng, int t, final Callback<String, String> callback) {
        // The coordinates go to http as lng then lat, the reverse of this method's parameter
        // order, and t is forwarded as given.
        http.addAddress(activity, address, user, phone, region, number, lng, lat, t, new ResponseCallback() {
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

    public void getAddressList(final Callback<JsonArray, String> callback) {
        // The list request sends a fixed 0 argument, and a missing data array becomes empty.
        http.getAddressList(activity, 0, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray store = data.getJsonArray("data");
                if (store == null) {
                    store = new JsonArray();
                }
                callback.onResult(store, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    public void getMarketList(double lat, double lng, final Callback<JsonObject, String> callback) {
        // Coordinates are again passed lng first, and the whole reply, not just its data field,
        // goes to the callback.
        http.getMarketList(activity, lng, lat, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult(data, "");
            }

            @Override
            @android.support.annotation.RequiresApi(api = 17)
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
