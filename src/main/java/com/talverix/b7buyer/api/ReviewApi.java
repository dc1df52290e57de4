/*
 * Serves search features for the current market: the top search keywords, raw search results for a
 * keyword, and a page of cookbooks for a keyword parsed into CookbookDetail objects. All three go
 * through http with AppSession.getMarketIid() followed by a fixed 0 argument. The two keyword
 * searches share searchRecipes and differ in the page value and in whether the reply is parsed.
 * Results reach the callback with an empty string as the second value.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ReviewApi extends BaseApi {

    public ReviewApi(Activity activity) {
        super(activity);
    }

    public void getTopSearchKeyList(final Callback callback) {
        http.getTopSearchKeyList(activity, AppSession.getMarketIid(), 0, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                // parseContents handles a missing array itself, so no null check is needed here.
                JsonArray contents = data.getJsonArray("data");
                List<String> contentList = parseContents(contents);
                callback.onResult(contentList, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    public void listContentsByKey(final String keyword, final Callback callback) {
        // This is searchRecipes with page 0, returning the data array unparsed.
        http.searchRecipes(activity, AppSession.getMarketIid(), 0, keyword,0, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray contents = data.getJsonArray("data");
                if(contents == null) {
                    contents = new JsonArray();
                }
                callback.onResult(contents, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    public void listCookbooksByKey(final String keyword, int page, final Callback callback) {
        http.searchRecipes(activity, AppSession.getMarketIid(), 0, keyword, page, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray cookbooks = data.getJsonArray("data");
                if(cookbooks == null) {
                    cookbooks = new JsonArray();
                }
                // cookbooks is never null by this point, and parseCookbooks relies on that because
                // it has no null check of its own.
                List<CookbookDetail> datas = parseCookbooks(cookbooks);
                callback.onResult(datas, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * Collects the content string of each element in order, so two entries yield two strings. A
     * null input gives an empty list.
     */
    private List<String> parseContents(JsonArray contents) {
        final List<String> mListItems = new ArrayList<>();
        if (contents == null) {
            contents = new JsonArray();
        }
        for (int i = 0; i < contents.size(); i++) {
            JsonObject obj = contents.getJsonObject(i);
            String content = obj.getString("content");
            mListItems.add(content);
        }
        return mListItems;
    }

    /**
     * Maps each search hit to a CookbookDetail. Unlike the feed and liked-list parsers, the main
     * image comes from image_url, small_image_url goes to the cover image field, and score becomes
     * the star count.
     */
    private List<CookbookDetail> parseCookbooks(JsonArray cookbooks) {
        List<CookbookDetail> cookbookDetails = new ArrayList<>();
        for (int i = 0; i < cookbooks.size(); i++) {
            JsonObject obj = cookbooks.getJsonObject(i);
            CookbookDetail cookbookDetail = new CookbookDetail();
            cookbookDetail.setCookbookId(obj.getInt("cookbook_iid"));
            cookbookDetail.setCookbookImageUrl(obj.getString("image_url"));
            cookbookDetail.setCookbookName(obj.getString(AppConstants.COOKBOOK_NAME));
            cookbookDetail.setCookbookContent(obj.getString(AppConstants.COOKBOOK_DESC));
            // like_amount and hit_amount are stored as strings in the summary and ingredients
            // fields.
            cookbookDetail.setSummary(obj.getString("like_amount"));
            cookbookDetail.setIngredients(obj
                    .getString("hit_amount"));
            cookbookDetail.setStartCount(obj.getInt("score"));
            cookbookDetail.setCoverImageUrl(obj.getString("small_image_url"));
            cookbookDetails.add(cookbookDetail);
        }
        return cookbookDetails;
    }

}
