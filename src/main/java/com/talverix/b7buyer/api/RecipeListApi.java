/*
 * Loads one page of recipes for a category. Each JSON entry becomes a CookbookDetail carrying its
 * id, image, name, description, score and a list of ingredient rows. Each recipe's nested "goods"
 * array becomes CookbookDetail rows that each wrap one parsed Goods, which gives callers a
 * two-level structure.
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

public class RecipeListApi extends BaseApi {

    public RecipeListApi(Activity activity) {
        super(activity);
    }

    /**
     * The category's recipes from offset, with an empty keyword. A missing "data" array gives an
     * empty list rather than a failure.
     */
    public void loadRecipes(int categoryId, int offset, final Callback<List<CookbookDetail>, String> callback) {
        // Sends the session's market id, the category, an empty string and the offset unchanged,
        // so the caller must advance offset to reach the next page.
        http.searchRecipes(activity, AppSession.getMarketIid(), categoryId, "", offset, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {

                JsonArray data = response.getJsonArray("data");

                if (data == null) {
                    data = new JsonArray();
                }

                List<CookbookDetail> recipeItems = new ArrayList<>();

                for (int index = 0, len = data.size(); index < len; ++index) {
                    JsonObject recipeJson = data.getJsonObject(index);
                    CookbookDetail recipeItem = new CookbookDetail();
                    recipeItem.setCookbookId(recipeJson.getInt("cookbook_iid"));
                    recipeItem.setCookbookImageUrl(recipeJson.getString("image_url"));
                    recipeItem.setCookbookName(recipeJson.getString(AppConstants.COOKBOOK_NAME));
                    recipeItem.setCookbookContent(recipeJson.getString(AppConstants.COOKBOOK_DESC));
                    // The "score" int is stored as the recipe's star count.
                    recipeItem.setStartCount(recipeJson.getInt("score"));

                    // 主要材料
                    JsonArray mainMaterialsJson = recipeJson.getJsonArray("goods");
                    // A recipe without a goods array gets an empty ingredient list, never null.
                    if (mainMaterialsJson == null) mainMaterialsJson = new JsonArray();

                    List<CookbookDetail> mainMaterials = new ArrayList<>();
                    for (int k = 0, mainMaterialsLen = mainMaterialsJson.size(); k < mainMaterialsLen; ++k) {
                        JsonObject materialsJson = mainMaterialsJson.getJsonObject(k);
                        CookbookDetail mainMaterial = new CookbookDetail();
                        // Each ingredient is wrapped in its own CookbookDetail that holds only the
                        // parsed Goods.
                        mainMaterial.setGoods(AppSession.parseGoods(materialsJson));
                        mainMaterials.add(mainMaterial);
                    }
                    recipeItem.setMainMaterials(mainMaterials);
                    // Recipes keep the order of the "data" array.
                    recipeItems.add(recipeItem);
                }

                callback.onResult(recipeItems, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
