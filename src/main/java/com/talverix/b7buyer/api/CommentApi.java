/*
 * Loads one page of a cookbook's comments and turns the response's data array into CommentItem
 * objects, each carrying its images and a list of reply items; failures pass the raw response to
 * onError.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CommentApi extends BaseApi {

    public CommentApi(Activity activity) {
        super(activity);
    }

    public void loadComments(int cookbook_iid, int page_num, final Callback callback) {
        http.getCookbookCommentList(activity, cookbook_iid, page_num, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                JsonArray data = response.getJsonArray("data");

                List<CommentItem> comments = parseComments(data);
                // The list may be empty but is never null, because parseComments treats a missing
                // array as empty.
                callback.onResult(comments, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    private List<CommentItem> parseComments(JsonArray comment_array) {
        List<CommentItem> comment_items = new ArrayList<CommentItem>();

        if (comment_array == null) {
            comment_array = new JsonArray();
        }

        for (int i = 0; i < comment_array.size(); i++) {
            JsonObject comment_json = comment_array.getJsonObject(i);
            // Missing images or reply_comment arrays become empty ones, so every item gets
            // non-null values for both.
            CommentItem item = new CommentItem(comment_json);

            JsonArray images = comment_json.getJsonArray("images");
            JsonArray reply_comment = comment_json.getJsonArray("reply_comment");
            if (images == null) {
                images = new JsonArray();
            }
            if (reply_comment == null) {
                reply_comment = new JsonArray();
            }

            item.setImages(images);
            List<CommentItem> reviews = new ArrayList<CommentItem>();
            // Only one level of replies is built: each reply is a plain CommentItem made from its
            // JSON, with no images or replies of its own set here.
            for (int j = 0; j < reply_comment.size(); j++) {
                JsonObject review_json = reply_comment.getJsonObject(j);
                CommentItem review = new CommentItem(review_json);
                reviews.add(review);
            }
            item.setReplyComments(reviews);

            comment_items.add(item);
        }

        return comment_items;
    }

}
