/*
 * Mutable bean for one market: its id, name, latitude and longitude, and the ids of the province,
 * city, district and area it belongs to. Every field has a getter, a setter and a zero or ""
 * default.
 */
package com.talverix.b7buyer.model;

public class Market {
    private int marketIid = 0;
    private String name = "";
    private int cityIid = 0;

    /**
     * Coordinates default to 0, so a market whose position was never set reports 0, 0 and looks
     * the same as a real point there.
     */
    private double latitude = 0;
    private double longitude = 0;
    private int districtIid = 0;
    private int provinceIid = 0;
    private int areaIid = 0;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDistrictIid() {
        return districtIid;
    }

    public void setDistrictIid(int districtIid) {
        this.districtIid = districtIid;
    }

    public int getProvinceIid() {
        return provinceIid;
    }

    public void setProvinceIid(int provinceIid) {
        this.provinceIid = provinceIid;
    }

    public int getAreaIid() {
        return areaIid;
    }

    public void setAreaIid(int areaIid) {
        this.areaIid = areaIid;
    }


    public int getMarketIid() {
        return marketIid;
    }

    public void setMarketIid(int marketIid) {
        this.marketIid = marketIid;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCityIid() {
        return cityIid;
    }

    public void setCityIid(int cityIid) {
        this.cityIid = cityIid;
    }

    @Override
    public String toString() {
        // Prints only cityIid, name and marketIid; coordinates and the other region ids are left
        // out.
        return "market{" +
                "cityIid=" + cityIid +
                ", name='" + name + '\'' +
                ", marketIid=" + marketIid +
                '}';
    }


}
