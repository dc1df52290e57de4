/*
 * Loads one page of cookbooks related to the current market, at a given offset and page size, and
 * converts each JSON entry into a CookbookDetail before handing the list to the callback.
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

/**
 * 食谱相关接口
 */
public class CookbookFeedApi extends BaseApi {

    public CookbookFeedApi(Activity activity) {
        super(activity);
    }

    /**
     * pageSize is only passed through to the request. The result list holds as many entries as the
     * server returns, and the second callback value is always an empty string.
     */
    public void listCookbookPage(int offset, final int pageSize, final Callback<List<CookbookDetail>, String> callback) {
        http.getRelationCookbookList(activity, AppSession.getMarketIid(), offset, pageSize, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonArray jArray = data.getJsonArray("data");
                // A missing data array is treated as empty, so the callback gets an empty list
                // instead of no call.
                if (jArray == null) {
                    jArray = new JsonArray();
                }
                List<CookbookDetail> mListItems = new ArrayList<>();
                for (int i = 0; i < jArray.size(); i++) {
                    JsonObject obj = jArray.getJsonObject(i);
                    CookbookDetail cookbookDetail = new CookbookDetail();
                    cookbookDetail.setCookbookId(obj.getInt("cookbook_iid"));
                    cookbookDetail.setCookbookImageUrl(obj.getString("small_image_url"));
                    cookbookDetail.setCookbookName(obj.getString(AppConstants.COOKBOOK_NAME));
                    cookbookDetail.setCookbookContent(obj.getString(AppConstants.COOKBOOK_DESC));
                    // like_amount is stored as a string in the summary field and hit_amount in the
                    // ingredients field, while the image comes from small_image_url.
                    cookbookDetail.setSummary(obj.getString("like_amount"));
                    cookbookDetail.setIngredients(obj.getString("hit_amount"));
                    mListItems.add(cookbookDetail);
                }

                callback.onResult(mListItems, "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
