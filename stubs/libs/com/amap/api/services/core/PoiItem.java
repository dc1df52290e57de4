// Stand-in for the AMap search SDK (com.amap.api:search), whose searches ask AMap's web service
// (README): a place, read from the stand-in's own POI data file (pois.tsv beside this file, one
// place a line: title, address, type, latitude, longitude, province, city, district, adcode).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiItem {
    private static List<PoiItem> all;
    private final String title;
    private final String snippet;
    private final String typeDes;
    private final LatLonPoint point;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String adCode;

    private PoiItem(String[] f) {
        title = f[0];
        snippet = f[1];
        typeDes = f[2];
        point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
        provinceName = f[5];
        cityName = f[6];
        adName = f[7];
        adCode = f[8];
    }

    /** Every place of the data file. */
    public static synchronized List<PoiItem> all() {
        // AMap's PoiItem has no such loader. Here pois.tsv is read once, on the first call,
        // skipping blank lines and lines starting with #, and the list is cached as unmodifiable.
        // A missing file throws IllegalStateException.
        if (all == null) {
            List<PoiItem> items = new ArrayList<>();
            try (InputStream in = PoiItem.class.getResourceAsStream("pois.tsv")) {
                if (in == null) {
                    throw new IllegalStateException("POI data file pois.tsv is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        items.add(new PoiItem(line.split("\t")));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all = Collections.unmodifiableList(items);
        }
        return all;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    @Override
    public String toString() {
        return title;
    }
}
