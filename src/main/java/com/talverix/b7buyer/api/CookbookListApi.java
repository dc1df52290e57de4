/*
 * Lists the buyer's liked cookbooks for the current market page by page and removes one from that
 * list. listCookbooks builds a two-level result: each cookbook becomes a CookbookDetail whose main
 * materials are themselves CookbookDetail objects, each wrapping one Goods parsed by
 * AppSession.parseGoods. Both methods scope the request to AppSession.getMarketIid(), and failures
 * go to onError with the server status.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;
import android.util.Log;

import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 食谱列表接口
 */

public class CookbookListApi extends BaseApi {

    public CookbookListApi(Activity activity) {
        super(activity);
    }

    /**
     * The second callback value is total_amount from the reply, not the size of the returned page,
     * so the two can differ.
     */
    public void listCookbooks(int page, final Callback<List<CookbookDetail>, Integer> callback) {
        http.getCookbookLikeList(activity, AppSession.getMarketIid(), page, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                List<CookbookDetail> datas = new ArrayList<>();

                JsonArray jArray = data.getJsonArray("data");
                int totalAmount = data.getInt("total_amount");

                if (jArray == null) {
                    jArray = new JsonArray();
                }
                for (int i = 0; i < jArray.size(); i++) {
                    JsonObject obj = jArray.getJsonObject(i);
                    CookbookDetail cookbookDetail = new CookbookDetail();
                    cookbookDetail.setCookbookId(obj.getInt("cookbook_iid"));
                    cookbookDetail.setCookbookName(obj.getString(AppConstants.COOKBOOK_NAME));
                    cookbookDetail.setCookbookContent(obj
                            .getString(AppConstants.COOKBOOK_DESC));
                    cookbookDetail.setCookbookImageUrl(obj.getString("small_image_url"));
                    // score is read as an int into the star count field.
                    cookbookDetail.setStartCount(obj.getInt("score"));

                    // Entries without a goods array get an empty main-materials list rather than
                    // null.
                    JsonArray mainMaterials = obj.getJsonArray("goods");
                    if (mainMaterials == null) {
                        mainMaterials = new JsonArray();
                    }
                    List<CookbookDetail> mainMaterials2 = new ArrayList<>();
                    for (int f = 0; f < mainMaterials.size(); f++) {
                        JsonObject obj2 = mainMaterials.getJsonObject(f);
                        // Each material is a fresh CookbookDetail carrying only its Goods, with no
                        // other fields set.
                        CookbookDetail cookbookDetail2 = new CookbookDetail();
                        Goods materialItem = AppSession.parseGoods(obj2);
                        cookbookDetail2.setGoods(materialItem);
                        mainMaterials2.add(cookbookDetail2);
                    }
                    cookbookDetail.setMainMaterials(mainMaterials2);
                    datas.add(cookbookDetail);
                }
                callback.onResult(datas, totalAmount);
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
                // The status is logged at verbose level under the cookbook tag, after onError has
                // run.
                Log.v("cookbook", responseStatus.toString());
            }
        });

    }


    /**
     * index is passed to removeCookbookLike as given, together with the current market id. Success
     * yields two empty strings.
     */
    public void removeCookbook(int index, final Callback<String, String> callback) {
        http.removeCookbookLike(activity, AppSession.getMarketIid(), index, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }
}
