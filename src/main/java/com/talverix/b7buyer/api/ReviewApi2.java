/*
 * Loads a cookbook's main comment with its replies and flattens them into one list of CommentItems
 * tagged by role: tag 1 for the main comment, tag 2 for each reply and tag 3 for a final empty
 * entry. It also sends a new comment and deletes one, passing the caller either empty strings or
 * the raw response.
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

public class ReviewApi2 extends BaseApi {
    public ReviewApi2(Activity activity) {
        super(activity);
    }

    public void loadReviews(int cookbook_iid, final Callback callback) {
        http.getCookbookCommentInfo(activity, cookbook_iid,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        JsonObject data = response.getJsonObject("data");

                        List<CommentItem> items = parseReviews(data);
                        callback.onResult(items, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    private List<CommentItem> parseReviews(JsonObject data) {
        List<CommentItem> items = new ArrayList<CommentItem>();
        // A missing data object yields an empty list, with no tag 3 entry.
        if (data != null) {
            JsonArray imgs = data.getJsonArray("images");
            JsonArray comments = data.getJsonArray("reply_comment");

            if (imgs == null) {
                imgs = new JsonArray();
            }
            if (comments == null) {
                comments = new JsonArray();
            }

            CommentItem topic = new CommentItem(data);
            topic.setImages(imgs);
            topic.setTag(1);
            items.add(topic);

            for (int i = 0; i < comments.size(); i++) {

                JsonObject c = comments.getJsonObject(i);
                CommentItem item = new CommentItem(c);
                item.setTag(2);
                // Each reply records its position and the main comment's cookbook id; with two
                // replies the list is the topic, replies marked 0 and 1, then the tag 3 entry,
                // four items in all.
                item.setMark(i);
                item.setCookbookId(topic.getCookbookId());

                items.add(item);

            }

            // Built without JSON, so it carries only its tag.
            CommentItem commentBtn = new CommentItem();
            commentBtn.setTag(3);
            items.add(commentBtn);

        }
        return items;
    }

    public void submitReview(int cookbook_iid, int score, String remark,
                             final Callback callback) {
        // Sends a reply: the second id goes as up_comment_iid, score 1, an empty keyword and no
        // images; on success the caller gets only empty strings.
        int is_topic = 1;
        // The request goes out with is_topic 1, no image paths and a null video array; only the
        // score and remark vary with the arguments.
        String img_paths = "";
        JsonArray videos = null;
        http.addCookbookComment(activity, cookbook_iid, score, is_topic,
                img_paths, remark, videos, new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        // Success returns two empty strings rather than the server response.
                        callback.onResult("", "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void deleteCookbookComment(int cookbook_iid, final Callback callback) {
        http.deleteCookbookComment(activity, cookbook_iid,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        // Unlike submitReview, the raw response is returned on success.
                        callback.onResult(response, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

}
