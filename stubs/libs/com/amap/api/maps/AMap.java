// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap). The served SDK keeps the camera in its
// native renderer, which never runs on the JVM host: its camera does not move and no camera or
// load event comes (README). This map keeps the camera itself, reports each move to the camera
// listener, and takes "my location" from the served AMap location client, i.e. from the
// device's LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraListener;
    private OnMapTouchListener touchListener;
    private OnMapLoadedListener loadedListener;
    private OnMyLocationChangeListener locationListener;
    private MyLocationStyle locationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean located;
    private AMapLocationClient locationClient;

    AMap(Context context) {
        this.context = context;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        locationListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        locationStyle = style;
        if (locationClient != null) {
            stopLocation();
            startLocation();
        }
    }

    /**
     * No location dot is drawn here, unlike the AMap SDK, which shows the device's position on the
     * map; enabling only starts the location client that may move the camera and calls the
     * location listener.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    /** A camera move ends (as on the renderer's next frame) with the camera listener's finish call. */
    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    /**
     * Unlike the AMap SDK, which animates the camera over a span of time, this moves at once
     * exactly as moveCamera does, so the listener sees one change and one finish.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A drag pans the map: the finger moves the map, so the target moves the other way. */
    void onTouch(MotionEvent event, float dx, float dy) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        if (dx != 0 || dy != 0) {
            double cos = Math.cos(Math.toRadians(camera.target.latitude));
            double metresPerPixel = 156543.03392 * cos / Math.pow(2, camera.zoom);
            LatLng t = camera.target;
            camera = new CameraPosition(new LatLng(t.latitude + dy * metresPerPixel / 111320, t.longitude - dx * metresPerPixel / (111320 * cos)), camera.zoom);
            if (cameraListener != null) {
                cameraListener.onCameraChange(camera);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && cameraListener != null) {
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    void loaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            }
        });
    }

    void startLocation() {
        if (!myLocationEnabled || locationClient != null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(locationStyle.getInterval());
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == 0 && !located && locationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
                    located = true;
                    moveCamera(new CameraUpdate(new LatLng(location.getLatitude(), location.getLongitude()), null));
                }
                if (locationListener != null) {
                    locationListener.onMyLocationChange(location);
                }
            }
        });
        locationClient.startLocation();
    }

    void stopLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
