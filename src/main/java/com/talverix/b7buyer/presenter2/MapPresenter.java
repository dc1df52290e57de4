/*
 * Turns a POI picked on MapActivity into that activity's result. resolveAddress first sends the
 * POI's longitude and latitude to getMarketList. Only on success is the POI returned through
 * returnSelectedPoi; on failure, a toast shows text built from the response. returnSelectedPoi
 * packs the location both as separate extras and as a GPS-flagged ShippingAddress, sets the result
 * code and finishes the activity, so it also works when called directly without the market
 * request.
 */
package com.talverix.b7buyer.presenter2;

import android.content.Intent;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.MapActivity;
import com.talverix.b7core.json.JsonObject;

/**
 * Presenter实现高德地图业务逻辑
 *
 */
public class MapPresenter extends BasePresenter {
    private MapActivity activity;
    public MapPresenter(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * 按选中位置的经纬度发起请求，成功后返回该地址
     */
    public void resolveAddress(final PoiItem poi) {
        api.getMarketList(activity, poi.getLatLonPoint().getLongitude(), poi.getLatLonPoint().getLatitude(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                onAddressResolved(response, poi);
            }

            @Override
            public void onFailure(JsonObject response) {
                showResolveError(response);
            }
        });
    }

    /**
     * 返回地址
     */
    public void returnSelectedPoi(PoiItem poi) {
        LatLonPoint point = poi.getLatLonPoint();
        // address is city + district + snippet followed by poi.toString() in parentheses. area is
        // province + city + district, with no separators in either string.
        String address = poi.getCityName()+poi.getAdName()+ poi.getSnippet()+"("+poi.toString()+")";
        String area = poi.getProvinceName()+ poi.getCityName()+poi.getAdName();
        Intent data = new Intent();
        ShippingAddress shippingAddress = new ShippingAddress();
        shippingAddress.setLatitude(point.getLatitude());
        shippingAddress.setLongitude(point.getLongitude());
        shippingAddress.setAddress(address);
        shippingAddress.setDesc(poi.toString());
        shippingAddress.setGPS(true);
        // The same location goes out twice: as the plain extras lng, lat, address, address_desc,
        // ad code and area, and bundled as the ShippingAddress under address_item. Receivers can
        // read either form.
        data.putExtra("lng", point.getLongitude());
        data.putExtra("lat", point.getLatitude());
        data.putExtra("address", address);
        data.putExtra("address_desc", poi.toString());
        data.putExtra(AppConstants.AD_CODE,poi.getAdCode());
        data.putExtra(AppConstants.AREA,area);
        data.putExtra("address_item",  shippingAddress);
        // The result code is 11 when isFromHomeWeb() returns true, and 1 otherwise.
        if(activity.isFromHomeWeb()){
            activity.setResult(11, data);
        }else{
            activity.setResult(1, data);
        }
        activity.finish();
    }

    /**
     * 请求成功，返回选中地址
     */
    private void onAddressResolved(JsonObject response, PoiItem poi) {
        // The response body is not read. A successful request is only what allows the POI to be
        // returned.
        returnSelectedPoi(poi);
    }

    /**
     * 请求失败，错误提示
     */
    private void showResolveError(JsonObject response) {
        // The failure response is turned into toast text by AppUtils.toIntegerString and shown for
        // 1500 ms. The activity stays open so another POI can be picked.
        AppUtils.showToast(AppUtils.toIntegerString(response), 1500);
    }

}
