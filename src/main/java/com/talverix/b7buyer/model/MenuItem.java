/*
 * Copies four fields out of one navigation JSON object in the constructor. Later changes to that
 * JSON are therefore not seen by the item.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7core.json.JsonObject;

/**
 * 首页菜单项。type 1 网页, 2 分类, 3 市场; value 是网址或编号。
 */
public class MenuItem {
    private String name;
    private String imageUrl;
    private int type;
    private String value;

    public MenuItem(JsonObject obj) {
        // The name is read under the key held in AppConstants.HOME_NAVIGATION_NAME, while the
        // other three fields use literal keys.
        name = obj.getString(AppConstants.HOME_NAVIGATION_NAME);
        imageUrl = obj.getString("image_url");
        type = obj.getInt("type");
        // Whether value holds a URL or an id depends on type, so callers must check getType first.
        value = obj.getString("value");
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
