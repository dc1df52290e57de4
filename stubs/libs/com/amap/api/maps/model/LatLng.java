// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): a point on the map. The served SDK's map
// lives in its native renderer, which never runs on the JVM host (README).
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, unlike AMap's LatLng, which by default limits latitude and wraps
     * longitude into range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
