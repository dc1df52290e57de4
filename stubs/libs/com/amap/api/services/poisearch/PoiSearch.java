// Stand-in for the AMap search SDK (com.amap.api:search), whose searches ask AMap's web service
// (README): searches the stand-in's POI data file (see PoiItem) by keyword, type, city and
// distance, and answers on the main thread like the served SDK.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 1; page 0 is the first page too. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * As in reverse geocoding here, the whole search runs on the calling thread before anything is
     * posted, unlike the AMap SDK, which does its network search off that thread; the answer
     * always carries code 1000, the SDK's success code, even when no place is found.
     */
    public void searchPOIAsyn() {
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private PoiResult search() {
        List<PoiItem> found = new ArrayList<>();
        Set<String> otherCities = new LinkedHashSet<>();
        for (PoiItem poi : PoiItem.all()) {
            if (!matches(poi)) {
                continue;
            }
            if (query.city.isEmpty() || !query.cityLimit || inCity(poi)) {
                found.add(poi);
            } else {
                otherCities.add(poi.getCityName());
            }
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(bound.center.distanceTo(a.getLatLonPoint()), bound.center.distanceTo(b.getLatLonPoint()));
                }
            });
        }
        int from = (Math.max(query.pageNum, 1) - 1) * query.pageSize;
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + query.pageSize, found.size())));
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (found.isEmpty()) {
            for (String city : otherCities) {
                suggestions.add(new SuggestionCity(city));
            }
        }
        return new PoiResult(query, page, suggestions);
    }

    private boolean matches(PoiItem poi) {
        if (!query.keyword.isEmpty() && !poi.getTitle().contains(query.keyword) && !poi.getSnippet().contains(query.keyword)) {
            return false;
        }
        if (!query.type.isEmpty()) {
            boolean typed = false;
            for (String type : query.type.split("\\|")) {
                typed |= poi.getTypeDes().startsWith(type);
            }
            if (!typed) {
                return false;
            }
        }
        return bound == null || bound.center.distanceTo(poi.getLatLonPoint()) <= bound.radius;
    }

    private boolean inCity(PoiItem poi) {
        return poi.getCityName().startsWith(query.city) || query.city.startsWith(poi.getCityName());
    }
}
