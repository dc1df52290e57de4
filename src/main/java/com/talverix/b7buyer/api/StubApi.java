/*
 * Provides a report call that contacts no server and answers at once with two empty strings.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.Callback;

public class StubApi extends BaseApi {
    public StubApi(Activity activity) {
        super(activity);
    }

    /**
     * goodsId and goodsCount are ignored, and the callback runs synchronously on the caller's
     * thread.
     */
    public void reportPlaceholder(int goodsId, int goodsCount, final Callback<String,String> callback) {
        callback.onResult("","");
    }
}
