/*
 * Holds a set of string fields: the current user id, shop, goods and order ids, remark, platform,
 * a fixed type, session id, channel and three extras. Every settable field starts as an empty
 * string, so getters return non-null until a setter stores null.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppSession;

/**
 * 用户自定字段
 */
public class IMCustomField {
    /**
     * Captured once per instance from AppSession.getUserIid when the object is built. It is final
     * with no setter, so an instance made before the session user changes keeps the old id.
     */
    private final String userId = String.valueOf(AppSession.getUserIid()); // 用户Id
    private String shopId = ""; // 商户Id
    private String goodsId = ""; // 商品Id
    private String orderId = ""; // 订单Id
    private String remark = ""; // 备注
    private String platform = ""; // 平台
    /**
     * Final and the same for every instance; only getType exposes it, and no setter exists.
     */
    private final String type = "502";
    private String sessionId = "";
    private String channel = "";
    private String extra1 = "";
    private String extra2 = "";
    private String extra3 = "";

    public String getUserId() {
        return userId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    @Override
    public String toString() {
        // The labels use mUserID-style names that differ from the field names, and the session id,
        // channel and three extras are left out.
        return "IMCustomField{" +
                "mUserID='" + userId + '\'' +
                ", mShopID='" + shopId + '\'' +
                ", mGoodsID='" + goodsId + '\'' +
                ", mOrderID='" + orderId + '\'' +
                ", mRemark='" + remark + '\'' +
                ", mPlatform='" + platform + '\'' +
                ", mType='" + type + '\'' +
                '}';
    }
}
