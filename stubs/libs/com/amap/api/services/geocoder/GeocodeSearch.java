// Stand-in for the AMap search SDK (com.amap.api:search), whose searches ask AMap's web service
// (README): reverse geocoding gives the address of the nearest place of the stand-in's POI data
// file (see PoiItem) within the query's radius, or an empty address, on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

public final class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The search runs at once on the calling thread and only the answer is posted, unlike the AMap
     * SDK, which queries its web service off the calling thread.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem nearest = null;
        double best = query.getRadius();
        for (PoiItem poi : PoiItem.all()) {
            double d = query.getPoint().distanceTo(poi.getLatLonPoint());
            if (d <= best) {
                best = d;
                nearest = poi;
            }
        }
        String address = nearest == null ? "" : nearest.getProvinceName() + nearest.getCityName() + nearest.getAdName() + nearest.getSnippet();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }
}
