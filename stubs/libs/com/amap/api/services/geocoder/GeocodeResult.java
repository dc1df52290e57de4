// Stand-in for the AMap search SDK (com.amap.api:search): a geocoding answer. The app asks for none.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
