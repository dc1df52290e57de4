/*
 * Holds one delivery address with contact, text, coordinates and flags, as a Serializable bean of
 * getters and setters. Every field has a default, so a new instance has empty strings, zero
 * coordinates and false or zero flags.
 */
package com.talverix.b7buyer.model;

import java.io.Serializable;

/**
 * 送货地址
 */

public class ShippingAddress implements Serializable {

    /**
     * isGPS prints as 1 or 0 while isDefault prints as true or false, and allowIssue is labelled
     * isAllowIssue.
     */
    @Override
    public String toString() {
        return "address{" +
                "rowIid=" + rowIid +
                ", name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", address='" + address + '\'' +
                ", details='" + details + '\'' +
                ", desc='" + desc + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", isDefault=" + isDefault +
                ", isAllowIssue=" + allowIssue +
                ", isGPS=" + (isGPS ? 1 : 0) +
                '}';
    }

    /**
     * 行号
     */
    private int rowIid = 0;


    /**
     * 送货人
     */
    private String name = "";

    /**
     * 手机号
     */
    private String mobile = "";

    /**
     * 地址
     */
    private String address = "";

    /**
     * 地址
     */
    private String details = "";

    /**
     * 描述
     */
    private String desc = "";

    /**
     * 经度
     */
    private double longitude = 0;

    /**
     * 纬度
     */
    private double latitude = 0;

    /**
     * 是否默认地址
     */
    private boolean isDefault = false;

    /**
     * 是否能送货
     */
    private int allowIssue = 0;

    /**
     * 是否GPS定位
     */
    private boolean isGPS = false;

    public int getRowIid() {
        return rowIid;
    }

    public void setRowIid(int rowIid) {
        this.rowIid = rowIid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Longitude and latitude default to 0, so an address whose coordinates were never set reads as
     * the point 0,0 rather than as missing.
     */
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * isDefault and setDefault use the JavaBean boolean names for the isDefault field.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * allowIssue is an int rather than a boolean and starts at 0, so callers test its value.
     */
    public int getAllowIssue() {
        return allowIssue;
    }

    public void setAllowIssue(int allowIssue) {
        this.allowIssue = allowIssue;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * isGPS starts false and changes only through setGPS.
     */
    public boolean isGPS() {
        return isGPS;
    }

    public void setGPS(boolean GPS) {
        isGPS = GPS;
    }
}
