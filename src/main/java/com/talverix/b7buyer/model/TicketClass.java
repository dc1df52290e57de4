/*
 * Holds one ticket class read from a JSON object: image URL, name, iid and price, with getters
 * only.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.json.JsonObject;

public class TicketClass {
    private String imageUrl;
    private String className;
    private int iid;
    private String price;

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClassName() {
        return className;
    }

    public int getIid() {
        return iid;
    }

    /**
     * The image URL is prefixed through AppUtils.prefixBaseUrl and the price is kept as a string.
     * No setters exist, so values are fixed once the object is built.
     */
    public TicketClass(JsonObject obj) {
        imageUrl = AppUtils.prefixBaseUrl(obj.getString("image_url"));
        className = obj.getString("ticket_class_name");
        iid = obj.getInt("ticket_class_iid");
        price = obj.getString("ticket_price");
    }
}
