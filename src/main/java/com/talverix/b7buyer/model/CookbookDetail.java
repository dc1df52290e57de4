/*
 * Holds one cookbook, or one row or material entry of one, on top of the BaseInfo name,
 * description, count and images. Text fields start as empty strings, while the material list,
 * comment and goods start as null. The cook step, cookbook and cover image setters pass their
 * value through AppUtils.prefixBaseUrl, so those getters return the prefixed form, while the
 * initial empty defaults are never prefixed.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppUtils;

import java.util.List;

/**
 * 菜谱详情
 */

public class CookbookDetail extends BaseInfo {
    /**
     * Text fields default to empty strings, so their getters return non-null until a setter stores
     * null.
     */
    private String mTitle = ""; //标题
    private int mCookbookId; //菜谱Id
    private String mSubtitle = ""; //副标题
    private String mMaterialName = ""; // 所需材料名
    private String mCookbookName = ""; //菜谱名称
    /**
     * Each material is itself a CookbookDetail. The list is null until setMainMaterials, which
     * stores the caller's list as is.
     */
    private List<CookbookDetail> mMainMaterials; // 主要材料
    private int mGoodsWeight; // 数量
    private String mStepProcess = ""; //步骤
    private String mSummary = "";
    private String mCookbookContent = ""; //菜谱内容
    private int mStartCount; // 收藏人数
    private boolean isCollected; // 是否被收藏
    private String mCookStepUrl1 = ""; // 烹饪步骤图片URL1
    private String mCookStepUrl2 = ""; // 烹饪步骤图片URL2
    private String mStep = ""; //做图步骤
    private String mCookTime = ""; //烹饪时间
    private String mDifficulty = ""; // 难易程度
    private int mBackground;
    private String mCookingTips = ""; // 温馨提示
    private String mCoverImageUrl = ""; // 封面的图片
    /**
     * Null until setComment is called.
     */
    private CommentItem mComment;
    private String mCookbookImageUrl = "";
    private String mIngredients = "";
    private int mViewType; // 列表行类型

    /**
     * Read and written only through getGoods and setGoods; null until set.
     */
    private Goods G;

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public Goods getGoods() {
        return G;
    }

    public void setGoods(Goods g) {
        G = g;
    }

    /**
     * Prints only part of the state. The id, title, subtitle, summary, collected flag, cook time,
     * difficulty, tips, cover URL, comment, ingredients, view type, goods and BaseInfo fields are
     * left out.
     */
    @Override
    public String toString() {
        return "CookBookDetail{" +
                "mMaterialName='" + mMaterialName + '\'' +
                ", mCookBookName='" + mCookbookName + '\'' +
                ", mGoodsWeight=" + mGoodsWeight +
                ", mStepProcess='" + mStepProcess + '\'' +
                ", mCookbookContent='" + mCookbookContent + '\'' +
                ", mStartCount=" + mStartCount +
                ", mCookStepUrl1='" + mCookStepUrl1 + '\'' +
                ", mCookStepUrl2='" + mCookStepUrl2 + '\'' +
                ", mStep='" + mStep + '\'' +
                ", mBackground=" + mBackground +
                ", mCookBookImageUrl='" + mCookbookImageUrl + '\'' +
                ", mMainMaterial=" + mMainMaterials +
                '}';
    }

    public int getCookbookId() {
        return mCookbookId;
    }

    public void setCookbookId(int cookbookId) {
        mCookbookId = cookbookId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public CommentItem getComment() {
        return mComment;
    }

    public void setComment(CommentItem comment) {
        mComment = comment;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getMaterialName() {
        return mMaterialName;
    }

    public String getCookTime() {
        return mCookTime;
    }

    public void setCookTime(String cookTime) {
        mCookTime = cookTime;
    }

    public String getDifficulty() {
        return mDifficulty;
    }

    public void setDifficulty(String difficulty) {
        mDifficulty = difficulty;
    }

    public String getCookingTips() {
        return mCookingTips;
    }

    public void setCookingTips(String cookingTips) {
        mCookingTips = cookingTips;
    }

    public void setMainMaterials(List<CookbookDetail> mainMaterials) {
        mMainMaterials = mainMaterials;
    }

    public String getIngredients() {
        return mIngredients;
    }

    public void setIngredients(String ingredients) {
        this.mIngredients = ingredients;
    }

    public void setMaterialName(String materialName) {
        this.mMaterialName = materialName;
    }

    public String getCookbookName() {
        return mCookbookName;
    }

    public void setCookbookName(String CookbookName) {
        this.mCookbookName = CookbookName;
    }

    public List<CookbookDetail> getMainMaterials() {
        return mMainMaterials;
    }

    public int getGoodsWeight() {
        return mGoodsWeight;
    }

    public String getStepProcess() {
        return mStepProcess;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getStep() {
        return mStep;
    }

    public void setGoodsWeight(int weight) {
        this.mGoodsWeight = weight;
    }

    /**
     * Stores what AppUtils.prefixBaseUrl returns for the value, not the value itself;
     * setCookStepUrl2 does the same for the second step image.
     */
    public void setCookStepUrl1(String cookStepUrl) {
        this.mCookStepUrl1 = AppUtils.prefixBaseUrl(cookStepUrl);
    }

    public void setCookStepUrl2(String cookStepUrl) {
        this.mCookStepUrl2 = AppUtils.prefixBaseUrl(cookStepUrl);
    }

    public String getCookbookImageUrl() {
        return mCookbookImageUrl;
    }

    /**
     * The parameter has the field's name, so this. is needed to reach the field; the stored value
     * is the prefixed URL.
     */
    public void setCookbookImageUrl(String mCookbookImageUrl) {
        this.mCookbookImageUrl = AppUtils.prefixBaseUrl(mCookbookImageUrl);
    }

    public String getCookStepUrl2() {
        return mCookStepUrl2;
    }

    public String getCookStepUrl1() {
        return mCookStepUrl1;
    }

    public void setStep(String step) {
        mStep = step;
    }

    public void setStepProcess(String stepProcess) {
        this.mStepProcess = stepProcess;
    }

    public void setBackground(int background) {
        this.mBackground = background;
    }

    public int getBackground() {
        return mBackground;
    }

    public String getCookbookContent() {
        return mCookbookContent;
    }

    public void setCookbookContent(String CookbookContent) {
        this.mCookbookContent = CookbookContent;
    }

    public int getStartCount() {
        return mStartCount;
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    /**
     * Stores the prefixed URL, as the step and cookbook image setters do; no other setter in this
     * class prefixes its value.
     */
    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = AppUtils.prefixBaseUrl(coverImageUrl);
    }
}
