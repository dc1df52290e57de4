/*
 * Builds the rows of a recipe detail screen from server JSON and wraps the related cart, spec and
 * like requests. loadDetail fills two shared lists: defaultItems gets the default goods sections,
 * while items gets the header, the other goods sections, cooking steps and tips. loadComments then
 * appends up to two comments and a footer to the same items list and hands it over, so it needs a
 * prior successful loadDetail. Each row is a CookbookDetail tagged with one of the viewType codes,
 * and totalPrice sums the selected default goods during loadDetail.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.Money;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailApi extends BaseApi {

    /**
     * Rebuilt on every successful loadDetail and null until the first one, which is why
     * loadComments must follow it.
     */
    private List<CookbookDetail> items;
    /**
     * Holds only the default_goods sections; getDefaultItems returns null before the first
     * successful loadDetail.
     */
    private List<CookbookDetail> defaultItems;

    /**
     * Row type codes 1 to 9, set on every CookbookDetail built here so row kinds can be told
     * apart.
     */
    private int viewTypeTitle 			= 	1;
    private int viewTypeSection 		= 	2;
    private int viewTypeGoods 			= 	3;
    private int viewTypeStep			=	4;
    private int viewTypeTip				=	5;
    private int viewTypeNote 			= 	6;
    private int viewTypeCommentTitle 	= 	7;
    private int viewTypeComment 		= 	8;
    private int viewTypeFooter 			= 	9;

    /**
     * Reset to zero at the start of the default goods pass and only increased during that pass.
     */
    private Money totalPrice = new Money(0);

    public GoodsDetailApi(Activity activity) {
        super(activity);
    }

    public List<CookbookDetail> getDefaultItems() {
        return defaultItems;
    }

    /**
     * Success reports the "is_buyer_like" int and totalPrice as text. The "data" object must be
     * present, because its fields are read without a null check.
     */
    public void loadDetail(int cookbookId, final Callback callback) {

        http.getCookbookInfo(activity, AppSession.getMarketIid(), cookbookId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                items = new ArrayList<>();
                defaultItems = new ArrayList<>();

                JsonObject jsonObject = response.getJsonObject("data");
                int isBuyerLike = jsonObject.getInt("is_buyer_like"); // 是否收藏

                // The default pass must run first, since it resets totalPrice, so the reported
                // total covers only default_goods. The header is added next, before the
                // non-default goods, which places it at the top of items.
                addGoods(jsonObject, true);
                addInfo(jsonObject);
                addGoods(jsonObject, false);

                addDetails(jsonObject);
                addTip(jsonObject);

                // Money becomes a String by concatenation, so its toString sets the format. For
                // example, selected default goods priced 3 and 5 give the text form of 8.
                callback.onResult(isBuyerLike, totalPrice + ""); // isBuyerLike, 总价格
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    // 购物车数量
    public void loadCartCount(final Callback callback) {
        http.getCartAmount(activity, AppSession.getMarketIid(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // The count is the int stored directly under "data".
                int count = response.getInt("data");
                callback.onResult(count, "");
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    // 规格属性
    public void loadSpecs(int cookbookId, int specId, final Callback callback) {
        http.getShopGoodsSkuList(activity, specId, cookbookId, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray specs = response.getJsonArray("specs");
                JsonObject goods = response.getJsonObject("goods");
                // specs and goods are read from the top level of the reply and passed on without
                // an empty default.
                callback.onResult(specs, goods);
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    // 修改购买数量
    public void addCart(int cookbookId, int specId, final int amount, final Callback callback) {
        http.addCart(activity, cookbookId, specId, amount, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                // Reports the amount that was sent rather than anything parsed from the reply.
                callback.onResult(amount, "");
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    /**
     * Splits goods into main (goodsType 0) and auxiliary (any other type). Each group becomes a
     * section only if it is non-empty; the default pass writes to defaultItems and the other pass
     * to items.
     */
    private void addGoods(JsonObject jsonObject, boolean isDefault) {
        JsonArray goodsArray = jsonObject.getJsonArray(isDefault ? "default_goods" : "goods");
        if (isDefault) totalPrice = new Money(0);

        List<Goods> mainGoodsList = new ArrayList<>(); // 主要食材
        List<Goods> auxiliaryGoodsList = new ArrayList<>(); // 辅助食材

        if (goodsArray == null) goodsArray = new JsonArray();

        for (int j = 0; j < goodsArray.size(); ++j) {
            Goods goods = AppSession.parseGoods(goodsArray.getJsonObject(j));

            int goodsType = goods.getGoodsType();
            int goodsId = goods.getGoodsId();

            // A type 0 item with goodsId 7 is selected by default. A type 0 item with goodsId 0 is
            // not, though it still lands in the main list.
            boolean selectedByDefault = goodsType == 0 && goodsId != 0;
            goods.setSelectedByDefault(selectedByDefault);

            // 计算总价
            if (goods.isSelected() && isDefault) {
                // Only the default pass adds prices, and only for goods whose isSelected() is true
                // at this point.
                totalPrice = totalPrice.add(goods.getPrice());
            }

            // 主要食材和辅助食材是分开
            if (goodsType == 0) {
                mainGoodsList.add(goods);
            } else {
                auxiliaryGoodsList.add(goods);
            }
        }
        addSection(mainGoodsList, "主要食材", isDefault);
        addSection(auxiliaryGoodsList, "辅助食材", isDefault);
    }

    //添加菜谱基本信息
    private void addInfo(JsonObject jsonObject) {
        // Fills the single title row from the "data" object; every field is read as a string
        // except cookbook_iid.
        CookbookDetail header = new CookbookDetail();
        header.setCookbookImageUrl(jsonObject.getString("image_url"));
        header.setCookbookName(jsonObject.getString(AppConstants.COOKBOOK_NAME));
        header.setCookbookContent(jsonObject.getString(AppConstants.COOKBOOK_DESC));
        header.setSummary(jsonObject.getString("like_amount"));
        header.setIngredients(jsonObject.getString("hit_amount"));
        header.setCookTime(jsonObject.getString("level"));
        header.setDifficulty(jsonObject.getString("people"));
        header.setCookingTips(jsonObject.getString("cook_time"));
        header.setCookbookId(jsonObject.getInt("cookbook_iid"));
        header.setViewType(viewTypeTitle);
        items.add(header);
    }

    //添加菜谱详情
    private void addDetails(JsonObject jsonObject) {
        JsonArray details = jsonObject.getJsonArray("details");
        if (details == null) details = new JsonArray();
        addDetailSteps(details);
    }

    //添加提示
    private void addTip(JsonObject jsonObject) {
        String tips = jsonObject.getString(AppConstants.TIPS);
        // A tip needs non-empty text. It becomes two rows: a tip row with no content, then a note
        // row holding the text.
        if (tips != null && !tips.isEmpty()) {
            CookbookDetail tmp = new CookbookDetail();
            tmp.setViewType(viewTypeTip);
            items.add(tmp);
            CookbookDetail cookingStepsNote = new CookbookDetail();
            cookingStepsNote.setViewType(viewTypeNote);
            cookingStepsNote.setCookingTips(tips);
            items.add(cookingStepsNote);
        }
    }

    /**
     * Adds nothing when there are no steps. Otherwise it adds a section row whose subtitle counts
     * the steps, so 3 steps give "/共3步", followed by one row per step.
     */
    private void addDetailSteps(JsonArray details) {
        /**
         * 添加烹饪步骤
         */
        if (details.size() != 0) {
            CookbookDetail section = new CookbookDetail();
            section.setTitle("烹饪步骤");
            section.setSubtitle("/共" + details.size() + "步");
            section.setViewType(viewTypeSection);
            items.add(section);

            addStepItems(details);
        }
    }

    //菜谱步骤
    private void addStepItems(JsonArray details) {

        int len = details.size();

        for (int index = 0; index < len; ++index) {
            CookbookDetail cookingSteps = new CookbookDetail();
            JsonObject step = details.getJsonObject(index);
            String content = step.getString("content");
            JsonArray images = step.getJsonArray("images");
            // Labels are 1-based: index 0 gives "步骤 1:".
            cookingSteps.setStep("步骤 " + (index + 1) + ":");
            cookingSteps.setSubtitle(content);
            cookingSteps.setViewType(viewTypeStep);

            if (images == null) images = new JsonArray();

            // At most two image URLs are kept and any others are ignored. A missing image is set
            // to an empty string.
            cookingSteps.setCookStepUrl2("");
            if (images.size() >= 2) {
                cookingSteps.setCookStepUrl1(images.getString(0));
                cookingSteps.setCookStepUrl2(images.getString(1));
            } else if (images.size() >= 1) {
                cookingSteps.setCookStepUrl1(images.getString(0));
            } else {
                cookingSteps.setCookStepUrl1("");
            }

            items.add(cookingSteps);

        }
    }

    private void addSection(List<Goods> goodsList, String title, boolean isDefault) {

        int size = goodsList.size();

        // An empty list produces no section header and no rows.
        if (size != 0) {
            CookbookDetail section = new CookbookDetail();
            section.setTitle(title);
            section.setSubtitle("/共" + size + "件");
            section.setViewType(viewTypeSection);
            addItem(isDefault, section);

            addGoodsRows(goodsList, isDefault);
        }
    }


    private void addGoodsRows(List<Goods> goodsList, boolean isDefault) {

        int len = goodsList.size();

        for (int index = 0; index < len; ++index) {
            CookbookDetail cookbookForm = new CookbookDetail();
            cookbookForm.setGoods(goodsList.get(index));
            cookbookForm.setViewType(viewTypeGoods);
            // Rows alternate backgrounds by position: indices 0, 2, 4 use the drawable and 1, 3, 5
            // use the colour resource.
            int color = (index % 2 == 0) ? R.drawable.normal_gray_corners2 : R.color.color_active4;
            cookbookForm.setBackground(color);
            addItem(isDefault, cookbookForm);

        }
    }

    /**
     * Routes a row by its pass: the default pass goes to defaultItems, the other to items.
     */
    private void addItem(boolean isDefault, CookbookDetail cookbookForm) {
        if (isDefault) {
            defaultItems.add(cookbookForm);
        } else {
            items.add(cookbookForm);

        }
    }

    /**
     * Appends the comment rows and footer to items and reports the whole items list. Each call
     * appends to the same list again.
     */
    public void loadComments(int cookbookId, final Callback callback) {
        http.getCookbookCommentList(activity, cookbookId, 0, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                JsonArray data = response.getJsonArray("data");
                addCommentSection(data);
                callback.onResult(items, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    private void addFooter() {
        CookbookDetail cookbookForm = new CookbookDetail();
        cookbookForm.setViewType(viewTypeFooter);
        items.add(cookbookForm);
    }

    public void addCookbookLike(int goodsIid, final Callback callback) {
        // Sends the session's market id with the given id; success reports empty strings.
        http.addCookbookLike(activity, AppSession.getMarketIid(), goodsIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    public void removeCookbookLike(int goodsIid, final Callback callback) {
        // Same request shape as addCookbookLike; success reports empty strings.
        http.removeCookbookLike(activity, AppSession.getMarketIid(), goodsIid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {

            }
        });
    }

    private void addCommentSection(JsonArray details) {

        // A missing array still leads to addCommentList, so the footer is added even without
        // comments.
        if (details == null) {
            details = new JsonArray();
        }
        addCommentList(details);
    }

    private void addCommentList(JsonArray details) {

        /**
         * 添加菜谱评论
         */
        int len = details.size();

        if (len != 0) {
            CookbookDetail section = new CookbookDetail();
            section.setViewType(viewTypeCommentTitle);
            items.add(section);

            addComments(details);
        }
        // The footer is added even when there are no comments, so every successful loadComments
        // ends items with one footer row.
        addFooter();

    }

    private void addComments(JsonArray details) {
        int len = details.size();
        for (int index = 0; index < len; ++index) {
            // Only the first two comments become rows; for example, five comments give rows for
            // indices 0 and 1 only.
            if (index == 2) break;
            CookbookDetail cookbookForm = new CookbookDetail();
            JsonObject cookbook = details.getJsonObject(index);
            CommentItem commentItem = new CommentItem(cookbook);

            JsonArray iamges = cookbook.getJsonArray("images");
            JsonArray replies = cookbook.getJsonArray("reply_comment");

            if (iamges == null) iamges = new JsonArray();
            if (replies == null) replies = new JsonArray();

            commentItem.setImages(iamges);

            List<CommentItem> replyItems = new ArrayList<>();
            // Each reply becomes its own CommentItem attached to its parent comment, not a
            // separate row.
            for (int i = 0; i < replies.size(); ++i) {
                JsonObject replyJson = replies.getJsonObject(i);
                CommentItem replyItem = new CommentItem(replyJson);

                replyItems.add(replyItem);
            }
            commentItem.setReplyComments(replyItems);

            cookbookForm.setComment(commentItem);
            cookbookForm.setViewType(viewTypeComment);

            items.add(cookbookForm);
        }
    }

}
