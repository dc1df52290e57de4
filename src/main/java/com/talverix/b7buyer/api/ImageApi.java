/*
 * Fetches one goods record and reduces its images array to a JsonArray of full image URLs,
 * delivering the record and the URLs together through the callback.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * 商品图片相关接口
 */
public class ImageApi extends BaseApi {
    public ImageApi(Activity activity) {
        super(activity);
    }

    public void getShopInfo(int goodsId, Callback<JsonObject, JsonArray> callback) {
        http.getShopInfo(activity, goodsId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject data) {
                JsonObject goods = data.getJsonObject("data");
                // images is read from the nested data object, so the record and its image list
                // come from the same reply.
                JsonArray images = goods.getJsonArray("images");
                callback.onResult(goods, toImageUrls(images));
            }

            @Override
            public void onFailure(JsonObject responseStatus) {
                callback.onError(responseStatus);
            }
        });
    }

    /**
     * Builds a new array of strings by passing each element's image_url through
     * AppUtils.prefixBaseUrl, keeping the original order. A null input gives an empty array.
     */
    private JsonArray toImageUrls(JsonArray images) {
        JsonArray ret = new JsonArray();
        if(images == null) {
            images = new JsonArray();
        }
        for(int i = 0; i < images.size(); i++) {
            JsonObject target = images.getJsonObject(i);
            String imageUrl = target.getString("image_url");
            imageUrl = AppUtils.prefixBaseUrl(imageUrl);
            ret.add(imageUrl);
        }
        return ret;
    }

}
