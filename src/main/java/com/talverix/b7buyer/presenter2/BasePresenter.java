/*
 * Shared base for the presenters. Each subclass gets its own BuyerApi instance in api and a
 * pageNum counter that starts at 0. logPageEvent passes a page, event, content and action type to
 * BuyerApi.addBuyerLog.
 */
package com.talverix.b7buyer.presenter2;

import android.app.Activity;

import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonObject;

/**
 * Presenter基类，提供日志服务
 */
public abstract class BasePresenter {

    protected int pageNum = 0;
    protected BuyerApi api = new BuyerApi();

    public void logPageEvent(Activity activity , String page, String event , String content , String actionType) {
        // Both callback methods are empty, so the caller never learns whether the log entry was
        // stored.
        api.addBuyerLog(activity, page, event , content , actionType , new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {

            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }
}
