// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): how the map follows the device's location.
package com.amap.api.maps.model;

public class MyLocationStyle {
    /** Move the map to the first location fix. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    private long interval = 2000;
    private int type = LOCATION_TYPE_LOCATE;

    public MyLocationStyle interval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public int getMyLocationType() {
        return type;
    }
}
