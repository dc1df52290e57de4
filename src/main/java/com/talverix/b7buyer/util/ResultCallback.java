/*
 * Response callback split into success and failure JSON handlers.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7core.json.JsonObject;

public interface ResultCallback extends ResponseCallback {
    void onSuccess(JsonObject jsonObject);
    void onFailure(JsonObject jsonObject);
}
