/*
 * Holds one custom IM field definition read from a JSON object. The constructor copies six keys
 * into private fields, and the class offers only getters, so an instance does not change after it
 * is built.
 */
package com.talverix.b7buyer.model;

import com.talverix.b7core.json.JsonObject;

/**
 * 就是IM自定义属性字段的模型.
 */
public class IMTextField {

    private String comment;
    private String contentType;
    private String fieldLabel;
    private String fieldName;
    private int permission;
    private boolean requirment;

    /**
     * Reads snake_case keys, including the key spelled "requirment". A key string and its field
     * are paired only here, so rename both together or neither.
     */
    public IMTextField(JsonObject jsonObject) {
        comment = jsonObject.getString("comment");
        contentType = jsonObject.getString("content_type");
        fieldLabel = jsonObject.getString("field_label");
        fieldName = jsonObject.getString("field_name");
        permission = jsonObject.getInt("permission");
        requirment = jsonObject.getBoolean("requirment");
    }

    public String getComment() {
        return comment;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFieldLabel() {
        return fieldLabel;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getPermission() {
        return permission;
    }

    public boolean isRequirment() {
        return requirment;
    }

    @Override
    public String toString() {
        return "IMTextField{" +
                "comment='" + comment + '\'' +
                ", contentType='" + contentType + '\'' +
                ", fieldLabel='" + fieldLabel + '\'' +
                ", fieldName='" + fieldName + '\'' +
                ", permission=" + permission +
                ", requirment=" + requirment +
                '}';
    }
}
