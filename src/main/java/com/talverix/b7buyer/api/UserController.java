/*
 * Wraps user requests for comment keywords, an upload token and posting a cookbook comment. Each
 * method starts one http request and ends in one Callback call. Keywords arrive as the data array,
 * the token as a top-level string, and a posted comment as the whole response.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResultCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * Wraps user requests. Where a failure handler has a body, it forwards the raw response to
 * onError.
 */
public class UserController extends BaseApi {

    public UserController(Activity activity) {
        super(activity);
    }

    public void getCommentKeywordList(final Callback<JsonArray, String> callback) {
        http.getCommentKeywordList(activity, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // A missing data array is replaced by an empty one, so this path never hands the
                // caller null.
                JsonArray list = result.getJsonArray("data");
                if (list == null) list = new JsonArray();
                callback.onResult(list, "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    public void fetchToken(final Callback<String, String> callback) {
        http.getQiniuUploadToken(activity, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                // The token is read from the top level of the reply, not from a data object.
                String token = result.getString("token");
                callback.onResult(token, "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Unpacks score, keyword, content and images from the CommentItem and posts them for
     * cookbookId, with 0 passed as a fixed argument. An item from the no-arg CommentItem
     * constructor sends an empty keyword unless setKeyword replaced it.
     */
    public void submitReview(int cookbookId, CommentItem item, final Callback callback) {
        int stars = item.getScore();
        String words = item.getKeyword();
        String content = item.getContent();
        JsonArray images = item.getImages();
        http.addCookbookComment(activity, cookbookId, 0, stars, words, content, images, new ResultCallback() {
            @Override
            public void onSuccess(JsonObject result) {
                callback.onResult(result, "");
            }

            @Override
            public void onFailure(JsonObject result) {
                callback.onError(result);
            }
        });

    }
}
