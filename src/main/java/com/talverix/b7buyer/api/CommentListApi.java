/*
 * Fetches one list for a market id and cook value and hands the raw "data" JSON array to the
 * caller, with a missing array turned into an empty one. Failures pass the raw response to
 * onError.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class CommentListApi extends BaseApi {

    public CommentListApi(Activity activity) {
        super(activity);
    }

    /**
     * The session's market id is sent ahead of the caller's marketId, so both reach the request.
     */
    public void getTicketList(int marketId, int cook, final Callback<JsonArray, String> callback) {
        http.getTicketList(activity, AppSession.getMarketIid(), marketId, cook, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray comments = response.getJsonArray("data");
                if (comments == null) comments = new JsonArray();
                callback.onResult(comments, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

}
