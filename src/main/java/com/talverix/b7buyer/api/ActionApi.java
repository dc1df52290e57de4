/*
 * Adapts one call on the HTTP helper inherited from BaseApi to the shared two-value Callback.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * The old-password page's request: checks the pay password. Success carries no payload.
 */
public class ActionApi extends BaseApi {

    public ActionApi(Activity activity) {
        super(activity);
    }

    public void checkPayPwd(String password, final Callback<String, String> callback) {
        http.checkPayPwd(activity, password, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Both values are empty strings, so the caller learns only that the check passed.
                // On failure the raw reply goes to onError unchanged.
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
