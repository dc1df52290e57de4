// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): the map's controls. The stand-in draws
// no controls.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
