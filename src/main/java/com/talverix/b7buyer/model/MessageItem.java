/*
 * Builds one message entry from a JSON object in its only constructor, then serves the values
 * through getters and setters. URL values pass through AppUtils.prefixBaseUrl as they are read,
 * while titles, ids and the type are stored as received. Every field is a String or an int, so
 * default Java serialization covers the whole object.
 */
package com.talverix.b7buyer.model;

import java.io.Serializable;

import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.json.JsonObject;

public class MessageItem implements Serializable {

    
    /**
     * String fields default to "", but the constructor overwrites each one with whatever the JSON
     * lookup returns.
     */
    private String appUrl = "";
    private String webUrl = "";
    private String bgImageUrl = "";
    private String iconImageUrl = "";
    private String orderSid = "";
    private String title = "";
    private String subTitle1 = "";
    private String subTitle2 = "";
    private String goodsName = "";
    private int type = 0;
    
    private int goodsSpuId = 0;

    private int shopId = 0;

    /**
     * goodsSpuIdTwo and goodsSpuIdThree are filled from keys named by AppConstants, not from
     * literal key strings like the other fields.
     */
    private int goodsSpuIdTwo=0;

    private int goodsSpuIdThree=0;


    public  MessageItem(JsonObject json){
        
        // Only these four URL values go through AppUtils.prefixBaseUrl; orderSid and the text
        // fields below keep the raw JSON value.
        appUrl = AppUtils.prefixBaseUrl(json.getString("app_url"));
        webUrl = AppUtils.prefixBaseUrl(json.getString("web_url"));
        bgImageUrl = AppUtils.prefixBaseUrl(json.getString("bg_image_url"));
        iconImageUrl = AppUtils.prefixBaseUrl(json.getString("icon_image_url"));
        orderSid = json.getString("order_sid");
        title = json.getString("title");

        subTitle1 = json.getString("sub_title_1");
        subTitle2 = json.getString("sub_title_2");
        goodsName = json.getString("goods_name");
        // The keys come from AppConstants.MESSAGE_ID and AppConstants.BADGE_2_VALUE, so changing
        // those constants changes which JSON entries fill these two fields.
        goodsSpuIdThree = json.getInt(AppConstants.MESSAGE_ID);
        goodsSpuIdTwo = json.getInt(AppConstants.BADGE_2_VALUE);


        // The JSON key goods_spu_iid fills goodsSpuId and shop_iid fills shopId, both read with
        // getInt.
        goodsSpuId = json.getInt("goods_spu_iid");
        shopId = json.getInt("shop_iid");
        type = json.getInt("type");
        
    }

    public int getGoodsSpuIdTwo() {
        return goodsSpuIdTwo;
    }

    public void setGoodsSpuIdTwo(int goodsSpuIdTwo) {
        this.goodsSpuIdTwo = goodsSpuIdTwo;
    }

    public String getAppUrl() {
        return appUrl;
    }

    /**
     * Setters store values as given; a URL set here is not passed through prefixBaseUrl the way
     * constructor values are.
     */
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getOrderSid() {
        return orderSid;
    }

    public void setOrderSid(String orderSid) {
        this.orderSid = orderSid;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }
    public void setSubTitle1(String subTitle) {
        this.subTitle1 = subTitle;
    }
    public String getSubTitle1(){
        return this.subTitle1;
    }
    public void setSubTitle2(String subTitle) {
        this.subTitle2 = subTitle;
    }
    public String getSubTitle2(){
        return this.subTitle2;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getGoodsSpuId() {
        return goodsSpuId;
    }

    public void setGoodsSpuId(int goodsSpuId) {
        this.goodsSpuId = goodsSpuId;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }


    public int getGoodsSpuIdThree() {
        return goodsSpuIdThree;
    }

    public void setGoodsSpuIdThree(int goodsSpuIdThree) {
        this.goodsSpuIdThree = goodsSpuIdThree;
    }

    /**
     * goodsName has a getter but no setter, so after construction it keeps the JSON value.
     */
    public String getGoodsName() {
        return goodsName;
    }

    @Override
    public String toString() {
        // Labels carry an m prefix that the field names lack; goodsName, goodsSpuIdTwo and
        // goodsSpuIdThree are not printed.
        return "MessageItem{" +
                "mAppUrl='" + appUrl + '\'' +
                ", mWebUrl='" + webUrl + '\'' +
                ", mBgImageUrl='" + bgImageUrl + '\'' +
                ", mIconImageUrl='" + iconImageUrl + '\'' +
                ", mOrderSid='" + orderSid + '\'' +
                ", mTitle=" + title +
                ", mSubTitle1=" + subTitle1 +
                ", mSubTitle2=" + subTitle2 +
                ", mType=" + type +
                ", mGoodsSpuID=" + goodsSpuId +
                ", mShopID=" + shopId +
                '}';
    }
}
