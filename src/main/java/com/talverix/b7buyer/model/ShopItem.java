/*
 * Bean for one shop, filled either field by field through setters after the empty constructor, or
 * all at once from a JSON object. Only the JSON path sets shopDesc, shopClassIid, shopClassName
 * and styleTag, which have getters but no setters, so a setter-built instance leaves them null or
 * 0. imageUrl goes through AppUtils.prefixBaseUrl when read from JSON but is stored as given by
 * setImageUrl.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.json.JsonObject;

public class ShopItem {
    private int shopIid;
    private String shopName;
    private String remark;
    private String imageUrl;//店铺头像
    private int score;
    private String address;
    private int likeAmount;
    private String shopDesc;
    private int shopClassIid;
    private String shopClassName;
    private String monthSaleAmount;
    private int styleTag;

    /**
     * Returns monthSaleAmount, the month_sale_amount text, not likeAmount; the like_amount number
     * is read through getLikeAmountValue.
     */
    public String getLikeAmount() {
        return monthSaleAmount;
    }

    public void setMonthSaleAmount(String monthSaleAmount) {
        this.monthSaleAmount = monthSaleAmount;
    }

    public void setShopIid(int shopIid) {
        this.shopIid = shopIid;
    }

    public int getStyleTag() {
        return styleTag;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getShopClassName() {
        return shopClassName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Writes the int likeAmount, which getLikeAmountValue returns and getLikeAmount does not.
     */
    public void setLikeAmount(int likeAmount) {
        this.likeAmount = likeAmount;
    }

    public int getShopClassIid() {
        return shopClassIid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // monthSaleAmount and styleTag are not printed.
        return "ShopItem{" +
                "shopClassName='" + shopClassName + '\'' +
                ", shopClassIid=" + shopClassIid +
                ", shopDesc='" + shopDesc + '\'' +
                ", shopIid=" + shopIid +
                ", shopName='" + shopName + '\'' +
                ", remark='" + remark + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", score=" + score +
                ", address='" + address + '\'' +
                ", likeAmount=" + likeAmount +
                '}';
    }

    public int getShopIid() {
        return shopIid;
    }

    public String getShopName() {
        return shopName;
    }

    public String getRemark() {
        return remark;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getScore() {
        return score;
    }

    public String getAddress() {
        return address;
    }

    public int getLikeAmountValue() {
        return likeAmount;
    }

    /**
     * Leaves every String field null and every int 0 until setters run.
     */
    public ShopItem() {
    }

    /**
     * Reads twelve keys, numbers through getInt and text through getString, and prefixes only
     * image_url.
     */
    public ShopItem(JsonObject jsonObject) {
        shopIid = jsonObject.getInt("shop_iid");
        shopName = jsonObject.getString("shop_name");
        remark = jsonObject.getString("remark");
        imageUrl = AppUtils.prefixBaseUrl(jsonObject.getString("image_url"));
        score = jsonObject.getInt("score");
        address = jsonObject.getString("address");
        likeAmount = jsonObject.getInt("like_amount");
        shopDesc = jsonObject.getString("shop_desc");
        shopClassIid = jsonObject.getInt("shop_class_iid");
        shopClassName = jsonObject.getString("shop_class_name");
        monthSaleAmount = jsonObject.getString("month_sale_amount");
        styleTag = jsonObject.getInt("style_tag");
    }
}
