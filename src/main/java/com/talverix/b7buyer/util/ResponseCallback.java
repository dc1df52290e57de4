/*
 * Declares the pair of methods through which a request delivers its reply, split by outcome.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7core.json.JsonObject;

/**
 * 请求结果回调。onSuccess gets the whole reply of status "ok"; onFailure gets any other reply, or
 * null when no reply arrived.
 */
public interface ResponseCallback {
    void onSuccess(JsonObject response);

    void onFailure(JsonObject response);
}
