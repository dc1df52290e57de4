/*
 * Two adapters over the inherited HTTP helper. The message list is turned into MessageItem objects
 * before it reaches the caller, while the read-marking reply is forwarded as it is. Both use a raw
 * Callback, so callers must cast the values they receive.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.MessageItem;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message tab's requests: the message list and marking one message read.
 */
public class ChatApi extends BaseApi {

    public ChatApi(Activity activity) {
        super(activity);
    }

    public void loadChatHistory(final Callback callback) {
        http.getAppMessageList(activity, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray data = response.getJsonArray("data");
                List<MessageItem> messages = new ArrayList<MessageItem>();
                // Testing for null in the loop condition makes a reply with no "data" array give
                // an empty list, so onResult never receives null here.
                for (int i = 0; data != null && i < data.size(); i++) {
                    messages.add(new MessageItem(data.getJsonObject(i)));
                }
                callback.onResult(messages, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void resetMessageCount(int message_id, final Callback callback) {
        http.resetMessageCount(activity, message_id, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Unlike the list call, the whole reply is passed on rather than its "data".
                callback.onResult(response, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
