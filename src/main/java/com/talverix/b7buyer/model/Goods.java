/*
 * Wraps one server JSON object and reads every field from it on each call, so a setter writes into
 * that same object and a later getter sees the change. Many getters are aliases that forward to
 * another getter for the same key, so one model can serve cart rows, SKUs and order rows. Only
 * selection, row type, display type, lost count and the class filter live outside the JSON. They
 * hold list state and are lost whenever a fresh Goods is built from the server JSON.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7core.Money;
import com.talverix.b7core.json.JsonObject;

/**
 * 商品(或SKU、购物车商品、订单商品)。数据取自服务端的商品JSON，键名:
 * goods_iid, goods_spu_iid, shop_iid, shop_name, goods_name, image_url, price1(零售价),
 * price2(批发价), goods_unit_name, wholesale_desc, goods_amount(数量), cart_iid, is_allow_buy,
 * is_recommend, video_url, score, goods_class_sid, goods_class_name, goods_type, goods_spec_name,
 * spec_group_iid, goods_attr1_name, is_required_spec, is_required_attr1, buy_type, stock_amount,
 * goods_weight, is_special, back_amount, back_price, order_row_iid, status(购物车: 1有效)。
 * Several getters read the same key under the names their callers use.
 */
public class Goods {

    /**
     * This is never null, because both constructors guarantee a non-null object.
     */
    private JsonObject data;

    private boolean selected = false;
    private int itemType = 1;
    private int displayType = 0;
    private int lostCount = 0;
    private String classFilter;

    public Goods() {
        this(new JsonObject());
    }

    /**
     * Null data is replaced by an empty object, so every getter can call data without checking it.
     * The object passed in is kept and written to directly rather than copied.
     */
    public Goods(JsonObject data) {
        this.data = data == null ? new JsonObject() : data;
    }

    /**
     * A cart row is named by its cart id, a SKU by its goods id.
     */
    public int getId() {
        // A nonzero cart id wins. For example, cart_iid 12 and goods_iid 5 give 12, while cart_iid
        // 0 and goods_iid 5 give 5.
        int cartIid = getCartIid();
        return cartIid != 0 ? cartIid : getGoodsIid();
    }

    public int getIid() {
        // This reads the order-row id, not the goods id, so it is meaningful only for order goods.
        return data.getInt("order_row_iid");
    }

    public int getGoodsIid() {
        return data.getInt("goods_iid");
    }

    public int getGoodsId() {
        return getGoodsIid();
    }

    public void setGoodsIid(int goodsIid) {
        // The setter writes straight into the wrapped JSON, so anything else holding that
        // JsonObject sees the new id too.
        data.put("goods_iid", goodsIid);
    }

    public int getSpuIid() {
        return data.getInt("goods_spu_iid");
    }

    public int getSpuId() {
        return getSpuIid();
    }

    public void setGoodsSpuIid(int spuIid) {
        data.put("goods_spu_iid", spuIid);
    }

    public void setGoodsSpuId(int spuId) {
        setGoodsSpuIid(spuId);
    }

    public int getShopIid() {
        return data.getInt("shop_iid");
    }

    public int getShopId() {
        return getShopIid();
    }

    public void setShopIid(int shopIid) {
        data.put("shop_iid", shopIid);
    }

    public void setShopId(int shopId) {
        setShopIid(shopId);
    }

    public int getSpecId() {
        return data.getInt("spec_group_iid");
    }

    public int getCartIid() {
        return data.getInt("cart_iid");
    }

    public int getCartGoodsIid() {
        return getCartIid();
    }

    public String getShopName() {
        return data.getString("shop_name");
    }

    public String getGoodsName() {
        return data.getString("goods_name");
    }

    public String getName() {
        return getGoodsName();
    }

    public void setGoodsName(String goodsName) {
        data.put("goods_name", goodsName);
    }

    public String getImageUrl() {
        return data.getString("image_url");
    }

    public String getPicUrl() {
        return getImageUrl();
    }

    public String getVideoUrl() {
        return data.getString("video_url");
    }

    public Money getPrice() {
        return data.getMoney("price1");
    }

    public Money getWholesalePrice() {
        return data.getMoney("price2");
    }

    /**
     * This reads the same "price2" value as getWholesalePrice.
     */
    public Money getDiscountPrice() {
        return getWholesalePrice();
    }

    public String getUnit() {
        return data.getString("goods_unit_name");
    }

    public String getUnitName() {
        return getUnit();
    }

    public String getWholesaleUnitName() {
        return data.getString("wholesale_desc");
    }

    public String getSpec() {
        return data.getString("goods_spec_name");
    }

    public String getSpecName() {
        return getSpec();
    }

    public String getAttr1() {
        return data.getString("goods_attr1_name");
    }

    public String getAttr() {
        return getAttr1();
    }

    public String getAttrName() {
        return getAttr1();
    }

    public int getIsExistSpec() {
        return data.getInt("is_required_spec");
    }

    public int getIsExistAttr1() {
        return data.getInt("is_required_attr1");
    }

    /**
     * 1 零售, 2 批发。
     */
    public int getBuyType() {
        return data.getInt("buy_type");
    }

    public int getAmount() {
        return data.getInt("goods_amount");
    }

    public int getQuantity() {
        return getAmount();
    }

    public void setQuantity(int quantity) {
        // This writes "goods_amount", so getAmount and getQuantity return the new value
        // immediately.
        data.put("goods_amount", quantity);
    }

    /**
     * is_allow_buy: 0 means the goods cannot be bought now.
     */
    public int getStockState() {
        return data.getInt("is_allow_buy");
    }

    public int getAddState() {
        return getStockState();
    }

    public int getCartCount() {
        return getStockState();
    }

    public int getStock() {
        return data.getInt("stock_amount");
    }

    public String getWeight() {
        return data.getString("goods_weight");
    }

    public int getRecommend() {
        return data.getInt("is_recommend");
    }

    public int getRecommendFlag() {
        return getRecommend();
    }

    public int getSpecial() {
        return data.getInt("is_special");
    }

    public int getSpecialFlag() {
        return getSpecial();
    }

    public int getSpecialTag() {
        return getSpecial();
    }

    public int getScore() {
        return data.getInt("score");
    }

    public int getGoodsType() {
        return data.getInt("goods_type");
    }

    public int getBackAmount() {
        return data.getInt("back_amount");
    }

    public Money getBackPrice() {
        return data.getMoney("back_price");
    }

    public int getStatus() {
        return data.getInt("status");
    }

    /**
     * A class filter set by the keyword search stands in for the class id.
     */
    public String getClassSid() {
        // Once a non-null filter is set, it hides goods_class_sid. Setting the filter back to null
        // restores the JSON value.
        return classFilter != null ? classFilter : data.getString("goods_class_sid");
    }

    public void setClassFilter(String classFilter) {
        this.classFilter = classFilter;
    }

    public String getClassTitle() {
        return data.getString("goods_class_name");
    }

    public int getDefaultSkuIid() {
        return getShopIid();
    }

    public boolean isSelected() {
        // The selection flag is kept outside the JSON, so it starts false on every new instance.
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedByDefault(boolean selected) {
        // This behaves exactly like setSelected.
        setSelected(selected);
    }

    /**
     * Row type in the cart list: 1 goods, 2 the header of the lost goods.
     */
    public int getType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getLostCount() {
        return lostCount;
    }

    /**
     * The lost count is list state kept on the object, set by whoever builds the cart rows.
     */
    public void setLostCount(int lostCount) {
        this.lostCount = lostCount;
    }
}
