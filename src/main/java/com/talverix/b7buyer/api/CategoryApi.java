package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class CategoryApi extends BaseApi {
    public CategoryApi(Activity activity) {
        super(activity);
    }

    /**
     * Passes the raw "data" array on, with a missing array turned into an empty one. Failures pass
     * the raw response to onError.
     */
    public void loadCategories(final Callback<JsonArray, String> callback) {

        http.getRecipeCategories(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {

                JsonArray data = response.getJsonArray("data");
                if (data == null) data = new JsonArray();

                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
