/*
 * Mutable bean that carries a goods item's details, an order's details, or both, as one flat
 * object. Each field has a default and a setter, most have a getter, and no logic links one field
 * to another. Every String field starts as "" and every int at 0, so a fresh instance reads as
 * empty rather than null until a setter stores null. Callers fill it field by field and read it
 * back.
 */
package com.talverix.b7buyer.model;

import java.util.ArrayList;
import java.util.List;

public class ItemDetail {

    /**
     * Text fields default to "" so getters can be concatenated or compared without a null check,
     * as long as no setter is given null.
     */
    private String spec = "";
    private String brand = "";
    private String detailUrl = "";
    private String coverUrl = "";
    private String shopName = "";
    private String description = "";
    private String unit = "";
    private String originPlace = "";
    /**
     * Price is kept as text, not a number, so whatever format the setter receives comes back
     * unchanged; no parsing or rounding happens here.
     */
    private String price = "";
    private String sku = "";
    private String barcode = "";
    private String saleDate = "";
    /**
     * specName is stored apart from spec, and setting one leaves the other as it was.
     */
    private String specName = "";
    private String stockText = "";
    private String address = "";
    private String tag = "";
    private String shareUrl = "";
    private String remark = "";

    /**
     * stock is the numeric count and stockText is separate display text; the two are set
     * independently and nothing here keeps them in step.
     */
    private int stock = 0;
    /**
     * quantity has no initializer but, as an int field, still starts at 0 like its neighbours.
     */
    private int quantity;
    private int minOrder = 0;
    private int soldCount = 0;

    private int rank = 0;
    private int score = 0;
    private int shippingDays = 0;
    /**
     * status and type are raw codes; any int is accepted and no range is checked.
     */
    private int status = 0;
    private int type = 0;

    /**
     * Starts as an empty, modifiable list, so callers can add to getGoodsList() directly without
     * first calling the setter.
     */
    private List<Goods> goodsList = new ArrayList<>();

    // 订单字段, named after the server keys of get_order_list / get_order_info / pay_before
    private String orderSid = "";
    /**
     * Order-side text fields, including every money amount, default to "" like the item fields, so
     * an instance used only for an item leaves them empty.
     */
    private String createTime = "";
    private String orderPrice = "";
    private String goodsPrice = "";
    private String issuePrice = "";
    private String postPrice = "";
    private String buyerName = "";
    private String buyerMobile = "";
    private String buyerAddress = "";
    private String buyerRemark = "";
    private String issueAddress = "";
    private String issueMobile = "";
    private String issueDate = "";
    private String issueTimeRangeName = "";
    private String usedTicketSid = "";
    private String usedTicketName = "";
    private String usedTicketPrice = "";
    /**
     * shareImageUrl is separate from shareUrl; each has its own setter and neither fills the
     * other.
     */
    private String shareImageUrl = "";
    /**
     * goodsAmount is an int of its own and is not taken from goodsList's size, so the count and
     * the list can differ.
     */
    private int goodsAmount = 0;
    /**
     * stateTag and stateTag2 are independent ints defaulting to 0; each setter writes only its own
     * field.
     */
    private int stateTag = 0;
    private int stateTag2 = 0;
    private int backTag = 0;
    private int allowComment = 0;
    private int issueTag = 0;
    private int issueTimeRangeIid = 0;
    private int marketIid = 0;
    private int enableShare = 0;
    /**
     * Starts false and only markViewed changes it; no method here sets it back to false.
     */
    private boolean viewed = false;

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getOriginPlace() {
        return originPlace;
    }

    public void setOriginPlace(String originPlace) {
        this.originPlace = originPlace;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getStockText() {
        return stockText;
    }

    public void setStockText(String stockText) {
        this.stockText = stockText;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public void setSoldCount(int soldCount) {
        this.soldCount = soldCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getShippingDays() {
        return shippingDays;
    }

    public void setShippingDays(int shippingDays) {
        this.shippingDays = shippingDays;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the list itself, not a copy, so changes made through the returned list show up in
     * this object.
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }

    /**
     * Stores the given reference as is; passing null makes getGoodsList return null from then on.
     */
    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public String getOrderSid() {
        return orderSid;
    }

    public void setOrderSid(String orderSid) {
        this.orderSid = orderSid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getIssuePrice() {
        return issuePrice;
    }

    public void setIssuePrice(String issuePrice) {
        this.issuePrice = issuePrice;
    }

    public String getPostPrice() {
        return postPrice;
    }

    public void setPostPrice(String postPrice) {
        this.postPrice = postPrice;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getBuyerRemark() {
        return buyerRemark;
    }

    public void setBuyerRemark(String buyerRemark) {
        this.buyerRemark = buyerRemark;
    }

    public String getIssueAddress() {
        return issueAddress;
    }

    public void setIssueAddress(String issueAddress) {
        this.issueAddress = issueAddress;
    }

    public String getIssueMobile() {
        return issueMobile;
    }

    public void setIssueMobile(String issueMobile) {
        this.issueMobile = issueMobile;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssueTimeRangeName() {
        return issueTimeRangeName;
    }

    public void setIssueTimeRangeName(String issueTimeRangeName) {
        this.issueTimeRangeName = issueTimeRangeName;
    }

    public void setUsedTicketSid(String usedTicketSid) {
        this.usedTicketSid = usedTicketSid;
    }

    public void setUsedTicketName(String usedTicketName) {
        this.usedTicketName = usedTicketName;
    }

    public String getUsedTicketPrice() {
        return usedTicketPrice;
    }

    public void setUsedTicketPrice(String usedTicketPrice) {
        this.usedTicketPrice = usedTicketPrice;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public int getStateTag() {
        return stateTag;
    }

    public void setStateTag(int stateTag) {
        this.stateTag = stateTag;
    }

    public int getStateTag2() {
        return stateTag2;
    }

    public void setStateTag2(int stateTag2) {
        this.stateTag2 = stateTag2;
    }

    public int getBackTag() {
        return backTag;
    }

    public void setBackTag(int backTag) {
        this.backTag = backTag;
    }

    public int getAllowComment() {
        return allowComment;
    }

    public void setAllowComment(int allowComment) {
        this.allowComment = allowComment;
    }

    public int getIssueTag() {
        return issueTag;
    }

    public void setIssueTag(int issueTag) {
        this.issueTag = issueTag;
    }

    public void setIssueTimeRangeIid(int issueTimeRangeIid) {
        this.issueTimeRangeIid = issueTimeRangeIid;
    }

    public int getMarketIid() {
        return marketIid;
    }

    public void setMarketIid(int marketIid) {
        this.marketIid = marketIid;
    }

    /**
     * Kept as an int rather than a boolean, so callers compare it against a number; 0 by default.
     */
    public int getEnableShare() {
        return enableShare;
    }

    public void setEnableShare(int enableShare) {
        this.enableShare = enableShare;
    }

    /**
     * The order has been looked at by the buyer (its action button was tapped).
     */
    public void markViewed() {
        // Calling it again leaves viewed true.
        this.viewed = true;
    }
}
