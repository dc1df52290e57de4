/*
 * Passes the paging offset unchanged to the account-list call, and delivers a successful reply's
 * "data" array as the first Callback value.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * The bill page's request: one page of the buyer's account records.
 */
public class SpecApi extends BaseApi {

    public SpecApi(Activity activity) {
        super(activity);
    }

    /**
     * A missing "data" array reaches the caller as an empty one.
     */
    public void loadBills(int offset, final Callback<JsonArray, String> callback) {
        http.getAccountList(activity, offset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray data = response.getJsonArray("data");
                // Substituting a fresh array lets callers use size() without a null check. For
                // example, a reply without "data" gives size() 0, so a pager can treat it as the
                // end.
                if (data == null) data = new JsonArray();
                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
