/*
 * Holds a name, description, count and list of image URLs for subclasses such as CookbookDetail,
 * with plain getters and setters.
 */
package com.talverix.b7buyer.model;

import java.util.List;

/**
 * 基础类
 */

public class BaseInfo {
    private String mName; // 名称
    private String mDescription; // 描述
    private int mCount; // 数量
    /**
     * setImages stores the caller's list itself, so later changes to that list show through
     * getImages; it is null until set.
     */
    private List<String> mImages; //图片URL

    public List<String> getImages() {
        return mImages;
    }

    public void setImages(List<String> images) {
        mImages = images;
    }

    public int getCount() {
        return mCount;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
