/*
 * Both requests read the mobile number from AppSession.getMobile() at call time, so callers pass
 * only the code type or the code. Both requests also share one reply adapter.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * The verify-code page's requests for the signed-in buyer's mobile: sending a code and checking
 * it. Success carries no payload.
 */
public class ConfigApi2 extends BaseApi {

    public ConfigApi2(Activity activity) {
        super(activity);
    }

    /**
     * Type 0 sends the code by SMS, type 1 by voice call.
     */
    public void sendRandomCode(int type, final Callback<String, String> callback) {
        http.sendRandomCode(activity, AppSession.getMobile(), type, resultOf(callback));
    }

    public void checkRandomCode(String code, final Callback<String, String> callback) {
        http.checkRandomCode(activity, AppSession.getMobile(), code, resultOf(callback));
    }

    /**
     * Success reports two empty strings and failure hands the raw reply to onError. Because both
     * requests use this adapter, they differ only in the HTTP call they make.
     */
    private ResponseCallback resultOf(final Callback<String, String> callback) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        };
    }
}
