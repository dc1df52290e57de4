/*
 * Lets the user pick the address for a summon request and submit it through SummonPresenter. The
 * address comes either from an AMap location fix, taken fresh or reused from the AppSession cached
 * fix by requestLocation, or from the map page's result in onActivityResult; both paths fill the
 * same area, address, adCode and coordinate fields and update the labels. The enter button submits
 * those fields and refuses while address is empty. Location updates are stopped in onStop and when
 * the map page opens, and the client is destroyed in onDestroy.
 */
package com.talverix.b7buyer.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.SummonPresenter;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7core.StringUtils;

/**
 * 类的作用:召唤页面
 */

@Route(path = "/app/summon")
public class SummonActivity extends BaseActivity {

    private RelativeLayout addressLayout;
    private Button enterButton;
    private TextView areaText;
    private TextView addressText;
    private String areaName = "";
    private String address = "";
    private String addressDesc = "";
    private String adCode = "";
    /**
     * A latitude of 0 is treated as no location yet, both when opening the map and when reusing a
     * cached fix.
     */
    private double latitude = 0;
    private double longitude = 0;
    private AMapLocationClient locationClient;
    private SummonPresenter presenter;

    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // The auto-locate flag is cleared on every callback, even a failed or null one; only a
            // fix with error code 0 is saved to the session and shown.
            AppSession.setAutoLocate(false);
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    AppSession.saveLocation(amapLocation);
                    setLocation(amapLocation);
                }
            }
        }
    };

    private View.OnClickListener addressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Updates are stopped first so a late fix cannot overwrite what the map page returns.
            // Request code 1 matches the check in onActivityResult; known coordinates are passed
            // with mIsAdd false, otherwise the map opens with mIsAdd true and no coordinates.
            locationClient.stopLocation();
            if (latitude != 0) {  //有经纬度了 直接携带过去传给地图
                ARouter.getInstance().build("/app/map").withBoolean("mIsAdd", false).
                        withDouble("mRouterLat", latitude).
                        withDouble("mRouterLon", longitude).
                        withBoolean("isFromSummon", true).
                        navigation(SummonActivity.this, 1);
            } else {//没有经纬度了
                ARouter.getInstance().build("/app/map").withBoolean("mIsAdd", true).withBoolean("isFromSummon", true).navigation(SummonActivity.this, 1);
            }
        }
    };

    private View.OnClickListener enterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (StringUtils.isEmpty(address)) {
                AppUtils.showToast(getString(R.string.main_need_choose_address), 1500);
                return;
            }
            // Coordinates are sent as text built by string concatenation, so a latitude of 30.5 is
            // sent as "30.5".
            presenter.submit(adCode, latitude + "", longitude + "", address);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summon);
        // The presenter must exist before onResume, and initViews creates locationClient, which
        // requestLocation uses.
        initPresenter();
        initViews();
        requestLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.logPageEvent(this, "召唤页", "", "", "进入页面");  //数据分析
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here keeps the client from reporting fixes while the page is hidden.
        locationClient.stopLocation();
        presenter.logPageEvent(this, "召唤页", "", "", "退出页面");  //数据分析
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.onDestroy();
    }

    private void initPresenter() {
        presenter = new SummonPresenter(this);
        pageName = "summon";
    }

    private void initViews() {
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        enterButton = (Button) findViewById(R.id.btn_enter);
        areaText = (TextView) findViewById(R.id.tv_summon_area);
        addressText = (TextView) findViewById(R.id.tv_address);
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(AppSession.createLocationOption());
        locationClient.setLocationListener(locationListener);

        enterButton.setOnClickListener(enterClickListener);
        addressLayout.setOnClickListener(addressClickListener);
        addressText.setTextSize(AppSession.addressTextSize);
        areaText.setTextSize(AppSession.areaTextSize);
    }

    private void requestLocation() {
        //如果当前时间和上次的定位时间差值达到定位间隔就重新定位
        long currentTime = System.currentTimeMillis();
        AMapLocation location = AppSession.getLastLocation();
        // A fresh fix is requested once locationIntervalMillis has passed since the last one;
        // otherwise the cached fix is reused, but only when it exists and its latitude is not 0,
        // so with no usable cache the fields stay empty until the user picks an address.
        if (currentTime - AppSession.getLastLocationTime() >= AppSession.locationIntervalMillis) {
            locationClient.startLocation();
        } else {
            if (!StringUtils.isEmpty(location)) {
                double lat = location.getLatitude();
                if (lat != 0) {
                    setLocation(location);
                }
            }
        }
    }

    @Override
    public void goBack(View view) {
        super.goBack(view);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled and the result code is not checked, so any returned
        // intent replaces all fields; missing coordinate extras become 0. The button is enabled
        // only when a non-empty address description comes back.
        if (requestCode == 1 && data != null) {
            enterButton.setBackgroundResource(R.drawable.orange_corners2);
            areaName = data.getStringExtra(AppConstants.AREA);
            addressDesc = data.getStringExtra("address_desc");
            address = data.getStringExtra("address");
            adCode = data.getStringExtra(AppConstants.AD_CODE);
            latitude = data.getDoubleExtra("lat", 0);
            longitude = data.getDoubleExtra("lng", 0);
            if (!StringUtils.isEmpty(addressDesc)) {
                addressText.setTextColor(ContextCompat.getColor(SummonActivity.this, R.color.color_importance3));
                Drawable rightDraw = ContextCompat.getDrawable(SummonActivity.this, R.mipmap.icon_edit_address);
                addressText.setCompoundDrawablesWithIntrinsicBounds(rightDraw, null, null, null);
                enterButton.setEnabled(true);
            }
            areaText.setText(getString(R.string.main_summon_area) + areaName);
            addressText.setText(addressDesc);
        }
    }

    /**
     * 设置定位信息
     */
    private void setLocation(AMapLocation amapLocation) {
        enterButton.setBackgroundResource(R.drawable.orange_corners2);
        // Area is province, city and district joined with no separator, and the description is the
        // AOI name or else street plus number; province P, city C, district D with no AOI, street
        // S and number 9 give area PCD, description S9 and address PCDS9.
        areaName = amapLocation.getProvince()
                + amapLocation.getCity()
                + amapLocation.getDistrict();//城市信息
        adCode = amapLocation.getAdCode();//增加城市编码
        if (!StringUtils.isEmpty(amapLocation.getAoiName())) {
            addressDesc = amapLocation.getAoiName();
        } else {
            addressDesc = amapLocation.getStreet() + amapLocation.getStreetNum(); //街道信息
        }
        address = areaName + addressDesc;
        latitude = amapLocation.getLatitude();//获取纬度
        longitude = amapLocation.getLongitude();//获取经度

        // Enter is enabled only when a description was found, while its orange_corners2 background
        // is applied either way.
        if (!StringUtils.isEmpty(addressDesc)) {
            addressText.setTextColor(ContextCompat.getColor(SummonActivity.this, R.color.color_importance3));
            Drawable rightDraw = ContextCompat.getDrawable(SummonActivity.this, R.mipmap.icon_edit_address);
            addressText.setCompoundDrawablesWithIntrinsicBounds(rightDraw, null, null, null);
            enterButton.setEnabled(true);
        }
        areaText.setText(getString(R.string.main_summon_area) + areaName);
        addressText.setText(addressDesc);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String msg) {
    }
}
