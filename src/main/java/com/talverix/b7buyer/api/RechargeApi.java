/*
 * Runs a two-step recharge: rechargeByAmount creates a recharge for an amount and returns its sid,
 * then getRechargePayInfo fetches payment data for that sid. The first step does not send type,
 * but both steps echo it back as the second result, so it can be carried into the second call.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * 充值相关接口
 */

public class RechargeApi extends BaseApi {
    public RechargeApi(Activity activity) {
        super(activity);
    }

    public void rechargeByAmount(final int type, double amount, final Callback callback) {
        http.recharge(activity, amount, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // This sid is the value getRechargePayInfo takes as its first argument.
                String sid = data.getString("buyer_recharge_sid");
                callback.onResult(sid, type);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * Here type is both sent with the request and returned alongside the full reply object.
     */
    public void getRechargePayInfo(String sid, final int type,final Callback callback) {
        http.getRechargePayInfo(activity, sid, type, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult(data, type);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
