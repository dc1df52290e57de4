/*
 * Base for the request wrappers in this package: it keeps the Activity and one BuyerApi helper per
 * instance, and subclasses send their requests through these two fields, passing the activity with
 * each call. It also sends page-event logs and drops their outcome.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

public class BaseApi implements ResponseCallback {

    /**
     * Package-private so subclasses can pass the activity to every BuyerApi call they make.
     */
    Activity activity;
    BuyerApi http;

    public BaseApi(Activity activity) {
        this.activity = activity;
        http = new BuyerApi();
    }

    /**
     * Both result handlers are empty, so neither the success nor the failure of a log call reaches
     * any caller.
     */
    public void logPageEvent(String page, String event, String content, String actionType) {
        http.addBuyerLog(activity, page, event, content, actionType, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {

            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    @Override
    public void onSuccess(JsonObject response) {
        Flowable.create(new FlowableOnSubscribe<JsonObject>() {

            @Override
            public void subscribe(FlowableEmitter<JsonObject> subscriber) throws Exception {

            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void onFailure(JsonObject response) {

    }
}
