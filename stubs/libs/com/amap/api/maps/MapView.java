// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): the map's view. It draws no tiles (the
// served SDK's native renderer does not run on the JVM host); it passes touches to the map, where
// a drag pans the camera, and starts and stops "my location" with the screen.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(context);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        map.loaded();
    }

    public void onResume() {
        map.startLocation();
    }

    public void onPause() {
        map.stopLocation();
    }

    /**
     * This body is empty in the stub, so no map state is saved, whereas the AMap SDK's MapView
     * stores its map state in the given bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.stopLocation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = 0;
        float dy = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dx = event.getX() - lastX;
            dy = event.getY() - lastY;
        }
        lastX = event.getX();
        lastY = event.getY();
        map.onTouch(event, dx, dy);
        return true;
    }
}
