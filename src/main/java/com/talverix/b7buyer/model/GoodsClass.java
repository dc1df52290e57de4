/*
 * Holds one goods class read from a JSON object: its name, sid, two image URLs, and its goods as a
 * raw JsonArray.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

public class GoodsClass {

    private JsonArray goods;
    private String className;
    private int classSid;
    private String imageUrl;
    private String secondImageUrl;

    /**
     * Both image URLs pass through AppUtils.prefixBaseUrl here. They have no setters, so they
     * change only by building a new instance.
     */
    public GoodsClass(JsonObject json) {
        // The goods are kept as the unparsed JsonArray, and turning them into Goods is left to
        // whoever reads getGoods.
        goods = json.getJsonArray("goods");
        className = json.getString("goods_class_name");
        classSid = json.getInt("goods_class_sid");
        imageUrl = AppUtils.prefixBaseUrl(json.getString("image_url"));
        secondImageUrl = AppUtils.prefixBaseUrl(json.getString("image_url2"));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSecondImageUrl() {
        return secondImageUrl;
    }

    public int getClassSid() {
        return classSid;
    }

    public void setClassSid(int classSid) {
        this.classSid = classSid;
    }

    public JsonArray getGoods() {
        return goods;
    }

    public void setGoods(JsonArray goods) {
        this.goods = goods;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
