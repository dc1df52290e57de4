/*
 * Holds one cookbook comment, either built empty for a new review or filled from a server JSON
 * object. The JSON constructor copies the ids, score, state and text, and formats last_update_time
 * through AppSession.formatNumber. It also prefixes the user image through AppUtils.prefixBaseUrl
 * and splits the comma separated keyword into the brands list. Images, replies, mark and tag are
 * set afterwards through setters.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜谱评价
 */
public class CommentItem implements Serializable {
    private int mCookbookId; //菜谱Id
    private String mPushTime;
    private String mUserIcon;
    private int mBuyerId;
    private int mScore;
    private int mStateTag;
    private int mUpCommentId;
    private int mCommentId;
    private String mBuyerName;
    private String mContent;
    private int mImageCount;
    private JsonArray mImages;
    private String mKeyword;
    /**
     * Stays -1 until setMark is called; neither constructor changes it.
     */
    private int mMark = -1;
    private int mTag;
    /**
     * Null until setReplyComments is called; neither constructor fills it.
     */
    private List<CommentItem> mReplyComments;

    /**
     * Filled only by the JSON constructor, so getBrands returns null for an item from the no-arg
     * constructor.
     */
    private List<String> mBrands;

    public CommentItem() {
        // Starts the keyword as empty, so UserController.submitReview sends a non-null keyword
        // unless setKeyword changes it.
        mKeyword = "";
    }

    public CommentItem(JsonObject obj) {
        mKeyword = "";
        mBuyerId = obj.getInt("buyer_iid");
        mCommentId = obj.getInt("comment_iid");
        mCookbookId = obj.getInt("cookbook_iid");
        mScore = obj.getInt("score");
        mStateTag = obj.getInt("state_tag");
        mUpCommentId = obj.getInt("up_comment_iid");
        mBuyerName = obj.getString("buyer_name");
        mContent = obj.getString("content");
        // Replaces the empty default set above. If getString gives null here, the null check below
        // skips the split and brands stays empty.
        mKeyword = obj.getString("keyword");
        mPushTime = AppSession.formatNumber(obj.getString("last_update_time"));
        mUserIcon = AppUtils.prefixBaseUrl(obj.getString("image_url"));
        mBrands = new ArrayList<>();
        // split the comma separated keywords
        if (mKeyword != null) {
            int i = 0;
            // i marks where the next piece starts, and each pass takes the text up to the next
            // comma, or the rest once no comma is left. For example, "a,b,c" yields a, b, then c
            // from the k == -1 branch, and "a," yields a and an empty string. An empty keyword
            // runs no passes.
            for (int j = 0; j < mKeyword.length(); j++) {
                int k = mKeyword.indexOf(",", i);
                if (k == -1) {
                    mBrands.add(mKeyword.substring(i, mKeyword.length()));
                    break;
                } else {
                    String t = mKeyword.substring(i, k);
                    i = k + 1;
                    mBrands.add(t);
                }
            }
        }
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public int getCookbookId() {
        return mCookbookId;
    }

    public void setCookbookId(int cookbookId) {
        mCookbookId = cookbookId;
    }

    public String getPushTime() {
        return mPushTime;
    }

    public String getUserIcon() {
        return mUserIcon;
    }

    public List<String> getBrands() {
        return mBrands;
    }

    public int getBuyerId() {
        return mBuyerId;
    }

    public int getScore() {
        return mScore;
    }

    public int getStateTag() {
        return mStateTag;
    }

    public int getUpCommentId() {
        return mUpCommentId;
    }

    public int getCommentId() {
        return mCommentId;
    }

    public String getBuyerName() {
        return mBuyerName;
    }

    public String getContent() {
        return mContent;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public JsonArray getImages() {
        return mImages;
    }

    public void setImages(JsonArray images) {
        mImages = images;
    }

    public List<CommentItem> getReplyComments() {
        return mReplyComments;
    }

    public void setReplyComments(List<CommentItem> replyComments) {
        mReplyComments = replyComments;
    }

    public void setMark(int mark) {
        mMark = mark;
    }

    public int getMark() {
        return mMark;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public String toString() {
        return "CommentItem{" +
                "mCookbookId=" + mCookbookId +
                ", mPushTime='" + mPushTime + '\'' +
                ", mUserIcon='" + mUserIcon + '\'' +
                ", mBuyerId=" + mBuyerId +
                ", mScore=" + mScore +
                ", mStateTag=" + mStateTag +
                ", mUpCommentId=" + mUpCommentId +
                ", mCommentId=" + mCommentId +
                ", mBuyerName='" + mBuyerName + '\'' +
                ", mContent='" + mContent + '\'' +
                ", mImageCount=" + mImageCount +
                ", mImages=" + mImages +
                ", mKeyword='" + mKeyword + '\'' +
                ", mMark=" + mMark +
                ", mTag=" + mTag +
                ", mReplyComments=" + mReplyComments +
                ", mBrands=" + mBrands +
                '}';
    }
}
