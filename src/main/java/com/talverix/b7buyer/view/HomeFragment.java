/*
 * Runs the buyer home screen: a list whose header holds a banner pager, a classification grid, a
 * coupon pager, a marquee and an ad area, and whose rows are hot classes, each with a horizontal
 * list of goods. onActivityCreated builds the adapters, then the views, then the HomePresenter.
 * The presenter fills the screen through the public setters and adapter accessors, and each
 * adapter calls back into presenter.onBindItem for every bound item. Location follows a chain:
 * refreshLocation, then requestLocation, then locationListener, which either saves a GPS
 * ShippingAddress and loads nearby shops, or answers the web page when locateForWeb is set. When
 * native location fails, a WebView with a JsBridge named "myWeb" is added over the content
 * instead.
 */
package com.talverix.b7buyer.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.GoodsClass;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.MenuItem;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.presenter.HomePresenter;
import com.talverix.b7buyer.presenter.adapter.BaseListAdapter;
import com.talverix.b7buyer.presenter.adapter.BasePagerAdapter;
import com.talverix.b7buyer.presenter.adapter.SimpleViewHolder;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.util.JsBridge;
import com.talverix.b7buyer.util.UrlLoadTask;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.CouponPopup;
import com.talverix.b7buyer.view.ui.FixedWidthImageView;
import com.talverix.b7buyer.view.ui.LoadingDialog;
import com.talverix.b7buyer.view.ui.MarketPopup;
import com.talverix.b7buyer.view.ui.MyGridView;
import com.talverix.b7buyer.view.ui.MyRecycleView;
import com.talverix.b7buyer.view.ui.PopupView;
import com.talverix.b7buyer.view.ui.UPMarqueeView;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.Money;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fragment keeps rootView and the header and footer views across onCreateView calls, so views
 * found once stay attached to the same inflated tree when the fragment's view is recreated.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Banner height-to-width ratio. For a 1080 px screen, initListHeader sets the pager height to
     * (int)(1080 * 0.42857143) = 462 px. BannerPagerAdapter also uses it to size the requested
     * image.
     */
    private final float bannerRatio = 0.42857143f;
    private RelativeLayout parentLayout;
    private View rootView;
    private JsBridge webBridge;
    public WebView webView;
    public TextView addressText;
    public ImageView searchIcon;
    public ImageView addressIcon;
    public TextView marketNameText;
    private TextView marqueeText;
    private PopupView addressPopup;
    private MarketPopup categoryPopup;
    private AddToCartPopup customPopup;
    private CouponPopup tipPopup;

    public TextView footerText;
    public View nullView;
    private View dataView;
    public View listHeader;
    public View listFooter;
    private View marqueeLayout;
    public View marqueeItemRoot;
    public ListView listView;
    private HotClassListAdapter hotClassAdapter;
    private List<GoodsClass> hotClassList;
    private LinearLayout adContainer;
    public MyGridView classificationGrid;
    public UPMarqueeView marqueeView;
    public ViewPager couponPager;
    private BasePagerAdapter<JsonObject> couponAdapter;
    public ViewPager bannerPager;
    private BasePagerAdapter<JsonObject> bannerAdapter = null;
    /**
     * Posts itself on a Handler every 6000 ms once started. resetBannerScroll restarts it and
     * onDestroy stops it.
     */
    public BannerAutoScroller autoScroller;//轮播线程
    private ClassificationAdapter classificationAdapter;
    /**
     * Markets stored by setMarkets and returned by getMarkets; nothing else in this class reads
     * them.
     */
    private List<Market> bannerList = null;

    private LayoutInflater inflater;

    private MainActivity mainActivity;
    /**
     * Injected through setLocationClient. requestLocation returns quietly while it is null, but
     * requestLocationForWeb calls startLocation on it directly, so it must be set before the page
     * asks for a location.
     */
    private AMapLocationClient locationClient;
    /**
     * Most recent successful fix, set either by the listener or from the session cache in
     * requestLocation. refreshLocationText reads its coordinates, so it must be non-null by then.
     */
    private AMapLocation lastLocation;
    private LoadingDialog loadingDialog;
    /**
     * Selects which branch of locationListener handles the next fix. requestLocationForWeb sets it
     * to true and the fresh-start path of requestLocation sets it back to false; nothing else
     * resets it.
     */
    private boolean locateForWeb = false;

    private HomePresenter presenter;

    /**
     * Becomes null after selectMarket. It is replaced by a GPS-built address on a native fix and
     * by setSelectedAddress for a chosen address.
     */
    public ShippingAddress selectedAddress;

    /**
     * Set to true by selectMarket and never cleared here. Once true, updateDeliveryInfo rewrites
     * the address text and the market name.
     */
    public boolean marketSelected = false;

    /**
     * Each callback, success or failure, first turns off auto-locate and records the current time.
     * Because of this, the interval check in requestLocation also counts failed attempts.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            AppSession.setAutoLocate(false);
            AppSession.setLastLocationTime(System.currentTimeMillis());
            // An error code of 0 marks a successful fix; any other code or a null location falls
            // to the failure branch.
            if (location != null && location.getErrorCode() == 0) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                lastLocation = location;
                AppSession.setLastLocation(location);
                if (locateForWeb) {
                    JsonObject result = new JsonObject();
                    String aoiName;
                    // When no AOI name exists, the street and street number are joined without a
                    // separator; street "Main Rd" with number "12" gives "Main Rd12".
                    if (!StringUtils.isEmpty(location.getAoiName())) {
                        aoiName = location.getAoiName();
                    } else {
                        aoiName = location.getStreet() + location.getStreetNum();
                    }
                    // The full address is the province, city, district and aoiName joined with no
                    // separators.
                    String address = location.getProvince() + location.getCity() + location.getDistrict() + aoiName;
                    result.put("longitude", !StringUtils.isEmpty(location) ? Double.valueOf(location.getLongitude()) : "0");
                    result.put("latitude", !StringUtils.isEmpty(location) ? Double.valueOf(location.getLatitude()) : "0");
                    result.put("address", !StringUtils.isEmpty(location) ? address : "");
                    result.put("desc", StringUtils.isEmpty(location) ? "" : aoiName);
                    result.put("AOIName", !StringUtils.isEmpty(location) ? location.getAoiName() : "");
                    result.put("POIName", !StringUtils.isEmpty(location) ? location.getPoiName() : "");
                    result.put("adcode", !StringUtils.isEmpty(location) ? location.getAdCode() : "");
                    result.put("city", !StringUtils.isEmpty(location) ? location.getCity() : "");
                    result.put("citycode", !StringUtils.isEmpty(location) ? location.getCityCode() : "");
                    result.put("country", !StringUtils.isEmpty(location) ? location.getCountry() : "");
                    result.put("district", !StringUtils.isEmpty(location) ? location.getDistrict() : "");
                    // Always true on this path, since the reply is built only from a successful
                    // location client fix.
                    result.put("isGPS", Boolean.valueOf(true));
                    result.put("number", !StringUtils.isEmpty(location) ? location.getStreetNum() : "");
                    result.put("province", !StringUtils.isEmpty(location) ? location.getProvince() : "");
                    result.put("street", !StringUtils.isEmpty(location) ? location.getStreet() : "");
                    // The same JSON reaches the page twice: once as the text argument of the
                    // page's cacheResult call, inside single quotes, and once through the bridge
                    // callback.
                    new UrlLoadTask(webView).execute("javascript:cacheResult('location','" + result.toString() + "')");
                    webBridge.sendCallback(result);
                } else {
                    // The address is built from the AppSession getters rather than from location
                    // directly. It is saved, then refreshLocation runs again to load nearby shops
                    // and update the "send to" text.
                    selectedAddress = new ShippingAddress();
                    selectedAddress.setGPS(true);
                    selectedAddress.setLatitude(AppSession.getLatitude());
                    selectedAddress.setLongitude(AppSession.getLongitude());
                    selectedAddress.setAddress(AppSession.getAddress());
                    selectedAddress.setDesc(AppSession.getAoiName());
                    AppSession.saveAddress(selectedAddress);
                    refreshLocation();
                }
            } else {
                // The page still gets a reply, with zero coordinates and empty text, and keeps its
                // WebView. Native requests go through onLocationFailed and get a toast instead.
                if (locateForWeb) {
                    JsonObject result = new JsonObject();
                    result.put("longitude", "0");
                    result.put("latitude", "0");
                    result.put("address", "");
                    result.put("desc", "");
                    new UrlLoadTask(webView).execute("javascript:cacheResult('location','" + result.toString() + "')");
                    webBridge.sendCallback(result);
                    mainActivity.refreshBadges();
                } else {
                    // Falls back to the WebView home page, then shows a toast with the no-GPS
                    // message for 2000 ms.
                    onLocationFailed();
                    AppUtils.showToast(getString(R.string.main_no_gps), 2000);
                }
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean handled;
            // Below API 26, this loads URLs that pass isAllowedUrl into the same view and returns
            // true for every URL. From API 26 on, it leaves URLs that pass isAllowedUrl to the
            // WebView and blocks the rest.
            if (Build.VERSION.SDK_INT < 26) {
                if (AppSession.isAllowedUrl(request.getUrl().toString()) && !StringUtils.isEmpty(view)) {
                    view.loadUrl(request.getUrl().toString());
                }
                handled = true;
            } else {
                handled = !AppSession.isAllowedUrl(request.getUrl().toString());
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };


    public ClassificationAdapter getClassificationAdapter() {
        return classificationAdapter;
    }

    public BasePagerAdapter<JsonObject> getCouponAdapter() {
        return couponAdapter;
    }

    public HotClassListAdapter getHotClassAdapter() {
        return hotClassAdapter;
    }

    public BasePagerAdapter<JsonObject> getBannerAdapter() {
        return bannerAdapter;
    }

    public void setMarkets(List<Market> bannerList) {
        this.bannerList = bannerList;
    }

    public List<Market> getMarkets() {
        return bannerList;
    }

    public void setLocationClient(AMapLocationClient locationClient) {
        this.locationClient = locationClient;
    }

    /**
     * Inflates the layout only the first time, with no parent, and keeps the inflater so
     * initListHeader and initListFooter can inflate the header and footer later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
        }

        this.inflater = inflater;

        return rootView;
    }

    /**
     * Order matters. initViews attaches the adapters that initData creates, and every adapter's
     * bind step calls presenter.onBindItem, so the adapters must receive data only after
     * initPresenter has run.
     */
    @RequiresApi(api = 17)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new HomePresenter(this);
    }

    @Override
    public void onPause() {
        // Closes the market popup so it does not stay over another screen, and pauses the WebView
        // if one is attached.
        super.onPause();
        dismissCategoryPopup();
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    protected void onLoadData(final boolean isLazyLoad, final boolean isFirst) {
        super.onLoadData(isLazyLoad, isFirst);
    }

    @Override
    protected void onFragmentStop() {
        super.onFragmentStop();
        // Stops the marquee while the fragment is not shown; it is only stopped here.
        if (marqueeView != null) {
            marqueeView.stopFlipping();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // run() reposts itself every 6000 ms and touches bannerPager, so pending callbacks are
        // removed before the fragment goes away.
        if (autoScroller != null) {
            autoScroller.stopAutoScroll();
        }
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
        // The WebView's cache is cleared and the view destroyed here. removeWebView does the same
        // but also detaches the view and nulls the field.
        if (null != webView) {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    /**
     * Skips the call when StringUtils.isEmpty reports the address empty. Otherwise it stores and
     * saves the address, shows "send to" plus its description, and loads shops near the address's
     * own coordinates.
     */
    public void setSelectedAddress(final ShippingAddress selected) {
        if (!StringUtils.isEmpty(selected)) {
            setAddress(selected);
            AppSession.saveAddress(selectedAddress);
            addressText.setText(getString(R.string.main_send_to) + selected.getDesc());
            presenter.loadNearbyShops(selectedAddress.getLongitude(), selectedAddress.getLatitude());
        }
    }


    /**
     * 刷新当前选中地区
     */
    public void refreshLocation() {
        // The flag shows the address popup once and is then cleared, so later refreshes leave the
        // popup as it is.
        if (AppSession.isFlagQ()) {
            addressPopup.setVisibility(View.VISIBLE);
            AppSession.setFlagQ(false);
        }

        // Precedence is saved "lng"/"lat" preference strings first, then session coordinates when
        // both are non-zero, and only then a new location request. For example, with empty
        // preferences and a session latitude of 0, the code reaches requestLocation.
        String _longitude = AppSession.getPrefString("lng", "");
        String _latitude = AppSession.getPrefString("lat", "");
        if (!StringUtils.isEmpty(_longitude) && !StringUtils.isEmpty(_latitude)) {
            presenter.loadNearbyShops(Double.valueOf(_longitude), Double.valueOf(_latitude));
            addressText.setText(getString(R.string.main_send_to) + AppSession.getPrefString("address_desc", ""));
        } else if (AppSession.getLatitude() != 0 && AppSession.getLongitude() != 0) {
            presenter.loadNearbyShops(AppSession.getLongitude(), AppSession.getLatitude());
            addressText.setText(getString(R.string.main_send_to) + AppSession.getAoiName());
        } else
            requestLocation();
    }


    /**
     * 申请定位
     */
    public void requestLocation() {
        // Once the interval since the last attempt has passed, it starts a fresh fix. Within the
        // interval, it reuses a cached location whose latitude is non-zero. With no cached
        // location, it takes the failure path. A cached location with latitude 0 inside the
        // interval does nothing at all.
        if(StringUtils.isEmpty(locationClient))
            return;

        long currentTime = System.currentTimeMillis();
        AMapLocation appLocation = AppSession.getLastLocation();

        if (currentTime - AppSession.getLastLocationTime() >= AppSession.LOCATION_INTERVAL_MILLIS) {
            if (loadingDialog != null) {
                // The loading dialog and the empty placeholder view stay up until the listener
                // dismisses the dialog on success, or onLocationFailed hides both.
                loadingDialog.show();
                nullNetView.setVisibility(View.GONE);
                nullView.setVisibility(View.VISIBLE);
            }

            // Cleared so the coming callback takes the native branch and builds a ShippingAddress
            // instead of replying to the page.
            locateForWeb = false;
            locationClient.startLocation();
        } else if (!StringUtils.isEmpty(appLocation) && appLocation.getLatitude() != 0) {
            // Reuses the cached fix without calling the location client; refreshLocationText then
            // loads shops for its coordinates.
            lastLocation = appLocation;
            progressDialog.show();
            refreshLocationText();
        } else if (StringUtils.isEmpty(appLocation) && currentTime - AppSession.getLastLocationTime() <= AppSession.LOCATION_INTERVAL_MILLIS) {
            onLocationFailed();
        }
    }


    /**
     * 添加WebView页面
     */
    public void addWebView() {
        // Any existing WebView is removed and destroyed first, so this method leaves one WebView
        // attached to parentLayout. The -1 layout sizes are MATCH_PARENT, so the page covers the
        // parent layout.
        if (!StringUtils.isEmpty(webView)) {
            removeWebView();
        }

        webView = new WebView(getActivity());
        webBridge = new JsBridge(getActivity(), webView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The home URL always carries the same fixed source, wp and app_version query values.
        String loadUrl = AppSession.HOME_URL + "?source=1&wp=2001&app_version=1012";
        webView.loadUrl(loadUrl);
        // The bridge is exposed to page scripts as "myWeb". The listener later answers the page
        // through this same webBridge.
        webView.addJavascriptInterface(webBridge, "myWeb");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        parentLayout.addView(webView);
    }


    /**
     * 移除并销毁WebView
     */
    public void removeWebView() {
        // Detaches the view before destroying it and nulls the field, so the isEmpty checks here
        // and the null checks in onPause and onDestroy skip it afterwards.
        if (!StringUtils.isEmpty(webView)) {
            parentLayout.removeView(webView);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }


    /**
     * 刷新地区
     *
     * @param areaDesc
     */
    public void updateDeliveryInfo(String areaDesc) {
        // Has no effect until a market has been chosen through selectMarket.
        if (marketSelected) {
            addressText.setText(getString(R.string.main_send_to) + areaDesc);
            setMarketName(areaDesc);
        }
    }

    /**
     * 重新定位
     */
    public void requestLocationForWeb() {
        // Unlike requestLocation, this skips the interval check and the loading dialog, and always
        // starts a new fix whose result goes back to the page.
        locateForWeb = true;
        locationClient.startLocation();
    }


    //选中市场
    public void selectMarket(Map<String, Object> data) {
        // "market_iid" must hold a String of digits because of the cast and Integer.valueOf;
        // {"market_iid":"12"} selects shop 12. The saved address and selectedAddress are then
        // cleared so the chosen market takes their place.
        if (!StringUtils.isEmpty(data)) {
            int marketIid = Integer.valueOf((String)data.get("market_iid"));
            marketSelected = true;
            presenter.selectShop(marketIid);

            AppSession.clearAddress();
            setAddress(null);
        }
    }

    public void setAddress(ShippingAddress selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    /**
     * The placeholder views are hidden only when the loading dialog exists. The market id is reset
     * to 0, the WebView page replaces the native content, and the activity badges are refreshed.
     */
    private void onLocationFailed() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            nullView.setVisibility(View.GONE);
            nullNetView.setVisibility(View.GONE);
        }
        addWebView();
        AppSession.setMarketIid(0);
        AppSession.setAutoLocate(false);
        mainActivity.refreshBadges();
    }


    /**
     * 重置轮播线程
     */
    private void resetBannerScroll() {
        // removeCallbacks drops every pending post of the runnable before posting one new one.
        // Because of this, repeated setItems calls keep a single 6-second cycle instead of
        // stacking posts.
        autoScroller.stopAutoScroll();
        autoScroller.startAutoScroll();
    }

    /**
     * 初始化数据源
     */
    private void initData() {
        // Assumes the host activity is a MainActivity; any other host fails this cast. The banner
        // adapter is built as infinite and the coupon adapter as finite.
        mainActivity = (MainActivity) getActivity();

        autoScroller = new BannerAutoScroller();
        hotClassList = new ArrayList<>();
        bannerAdapter = new BannerPagerAdapter(true);
        couponAdapter = new CouponAdapter(false);
        hotClassAdapter = new HotClassListAdapter();
        classificationAdapter = new ClassificationAdapter();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The list is looked up through rootView while the other views use getView(); both refer
        // to the same inflated tree.
        dataView = getView().findViewById(R.id.fl_data_view);

        nullView = getView().findViewById(R.id.view_null);
        listView = (ListView) rootView.findViewById(R.id.swipe_target);

        swipeLayout = (SwipeToLoadLayout) getView().findViewById(R.id.sll_layout);
        marketNameText = (TextView) getView().findViewById(R.id.tv_market_name);
        searchIcon = (ImageView) getView().findViewById(R.id.iv_search);
        addressIcon = (ImageView) getView().findViewById(R.id.iv_top_address);
        addressPopup = (PopupView) getView().findViewById(R.id.rl_top_address);
        addressText = (TextView) getView().findViewById(R.id.tv_top_address);
        parentLayout = (RelativeLayout)getView().findViewById(R.id.rl_parent);

        // The header and footer are added before setAdapter, which ListView required on older
        // Android releases.
        initListHeader();
        initListFooter();
        initLoadingDialog();

        // Removing the divider lets the hot class rows sit flush against each other.
        listView.setDivider(null);
        listView.setAdapter(hotClassAdapter);
    }

    private void initLoadingDialog() {
        loadingDialog=new LoadingDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initListHeader() {
        // The header is inflated and added only once, but the view lookups below run on every call
        // so the fields follow the current header.
        if (listHeader == null) {
            listHeader = inflater.inflate(R.layout.list_home_header, null);
            listView.addHeaderView(listHeader);
        }

        bannerPager = (ViewPager) listHeader.findViewById(R.id.view_pager);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        // The pager height follows the screen width, for example 462 px on a 1080 px screen. The
        // offscreen limit keeps three pages alive on each side of the current one.
        int height = (int) (AppSession.getScreenWidth() * bannerRatio);
        params.height = height;
        bannerPager.setLayoutParams(params);
        bannerPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        bannerPager.setOffscreenPageLimit(3);

        classificationGrid = (MyGridView) listHeader.findViewById(R.id.gv_classification);
        classificationGrid.setAdapter(classificationAdapter);
        couponPager = (ViewPager) listHeader.findViewById(R.id.view_pager_coupon);
        couponPager.setAdapter(couponAdapter);
        couponPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.coupon_page_margin));

        marqueeLayout = listHeader.findViewById(R.id.ll_marquee);
        marqueeView = (UPMarqueeView) listHeader.findViewById(R.id.marquee_view);

        adContainer = (LinearLayout) listHeader.findViewById(R.id.ll_ad_layout);
    }

    private void initListFooter() {
        if (listFooter == null) {
            // The footer's minimum height is 35 dp, converted to pixels for the current display.
            listFooter = inflater.inflate(R.layout.list_home_foot, null);
            footerText = (TextView) listFooter.findViewById(R.id.tv_bottom);

            listFooter.setMinimumHeight(new StringUtils().dpToPx(getActivity(), 35));
            listView.addFooterView(listFooter);
        }
    }


    /**
     * 布局处理广告模板视图
     *
     * @param resId
     */
    public View inflate(int resId) {
        // Uses adContainer only for layout params and does not attach the view; callers add it
        // later through addAdView.
        return LayoutInflater.from(getContext()).inflate(resId, adContainer, false);
    }

    /**
     * 设置定位成功后的地址显示
     */
    private void refreshLocationText() {
        // The text comes from the session AOI name while the shop query uses lastLocation, so
        // lastLocation must already be set; the presenter null check skips only the query.
        addressText.setText(getString(R.string.main_send_to) + AppSession.getAoiName());

        if (presenter != null) {
            presenter.loadNearbyShops(lastLocation.getLongitude(), lastLocation.getLatitude());
        }
    }


    @Override
    public void showError(String error) {
        AppUtils.showToast(error, 1500);
    }


    /**
     * Flag 1000 adds a "no" button that cancels the dialog, and flag 1001 makes the dialog
     * impossible to dismiss without choosing. Any other flag gives just the update button, and the
     * dialog can still be cancelled.
     */
    public void showUpdateDialog(int flag, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
        builder.setTitle(getString(R.string.update_app))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(getString(R.string.update_ask))
                .setPositiveButton(getString(R.string.update_now), listener);

        if (flag == 1000) {
            builder.setNegativeButton(getString(R.string.update_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else if (flag == 1001) {
            builder.setCancelable(false);
        }
        builder.create().show();
    }

    public void setAddressText(String text) {
        addressText.setText(getString(R.string.main_send_to) + text);
    }

    public void setTipVisibility(int visibility) {
        nullView.setVisibility(visibility);
    }

    public void setMarketName(String marketName) {
        marketNameText.setText(marketName);
    }

    public void setContentVisibility(int visibility) {
        dataView.setVisibility(visibility);
    }


    /**
     * 显示市场按钮弹框键
     * @param homePresenter
     * @param categories
     */
    public void showMarketDialog(HomePresenter homePresenter, List<Market> categories) {
        // Does nothing while the fragment is not visible. homePresenter is used only when the
        // popup is first built; later calls only replace its items, then dismiss and reshow it
        // anchored on the market name.
        if (!isVisible()) return;

        if (categoryPopup == null) {
            categoryPopup = new MarketPopup(homePresenter, categories,getContext());
        } else {
            categoryPopup.setItems(categories);
        }

        if (categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        }

        categoryPopup.show(marketNameText, marketNameText);
    }

    //关闭市场按钮弹框键
    public void dismissCategoryPopup() {
        if (!StringUtils.isEmpty(categoryPopup) && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        }
    }


    public void setAddressPopupVisibility(int visibility) {
        addressPopup.setVisibility(visibility);
    }

    public void showTipPopup(String imageUrl) {
        // Follows the same pattern as showMarketDialog: reuse the popup with the new image, close
        // it if it is showing, and reopen it at the market name.
        if (!isVisible()) return;

        if (tipPopup == null) {
            tipPopup = new CouponPopup(imageUrl);
        } else {
            tipPopup.setImageUrl(imageUrl);
        }

        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        tipPopup.showAt(marketNameText);
    }

    /**
     * 显示折扣头信息的区域
     * @param coupons
     */
    public void setCoupons(List<JsonObject> coupons) {
        // Only toggles visibility; the pages themselves come from couponAdapter.
        couponPager.setVisibility(coupons.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 创建跑马灯条目视图
     */
    public LinearLayout createMarqueeItem() {
        // Each call overwrites marqueeText and marqueeItemRoot with the new item's views.
        // setMarqueeText therefore writes only to the most recently created item, so it has to
        // follow each createMarqueeItem call.
        LinearLayout marqueeItem = (LinearLayout) LayoutInflater.from(BuyerApplication.d()).inflate(R.layout.marquee_item_view, null);
        marqueeText = (TextView) marqueeItem.findViewById(R.id.tv1);
        marqueeItemRoot = marqueeItem.findViewById(R.id.rl1);
        marqueeText.setTextSize(AppSession.textSize);
        return marqueeItem;
    }

    public void setMarqueeText(String text) {
        if (marqueeView != null) marqueeText.setText(text);
    }

    public void setMarqueeViews(List<View> views) {
        if (marqueeView != null) {
            marqueeView.setViews(views);
        }
    }

    /**
     * 显示跑马灯区域
     * @param pointerList
     */
    public void setNewsData(JsonArray pointerList) {
        // Hides the whole marquee row when the list is empty; the marquee items themselves are set
        // through setMarqueeViews.
        marqueeLayout.setVisibility(pointerList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    public void clearAds() {
        adContainer.removeAllViews();
    }

    /**
     * 处理AD视图模板头图
     */
    public XCRoundRectImageView[] findTempletImages(View view) {
        XCRoundRectImageView[] images = new XCRoundRectImageView[3];
        // A view that already has a parent cannot be added again, so it is detached first so it
        // can be reused inside adContainer.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The array always has three slots; a template without one of these ids leaves that slot
        // null.
        images[0] = (XCRoundRectImageView) view.findViewById(R.id.iv_templet_1);
        images[1] = (XCRoundRectImageView) view.findViewById(R.id.iv_templet_2);
        images[2] = (XCRoundRectImageView) view.findViewById(R.id.iv_templet_3);
        return images;
    }

    /**
     * 加载AD视图模板头图
     * @param imageUrl
     * @param i
     * @param images
     */
    public void loadTempletImage(String imageUrl, int i, XCRoundRectImageView[] images) {
        // Indexes past 2 are ignored, but only the upper bound is checked.
        if (i <= images.length - 1) {
            Picasso.with(BuyerApplication.d()).load(imageUrl).error(R.mipmap.pic_banner_normal).into(images[i]);
        }
    }

    public void addAdView(View currentView) {
        adContainer.addView(currentView);
    }


    /**
     * 商品窗体响应
     * @param skuJsonArray
     * @param product
     */
    public void showCustomPopup(JsonArray skuJsonArray, JsonObject product, AddToCartPopup.OnBuyListener listener) {
        // A new popup is built only when none exists or the current one is closed. A call while it
        // is showing is ignored and keeps the first data and listener.
        if (StringUtils.isEmpty(customPopup) || !customPopup.isShowing()) {
            customPopup = new AddToCartPopup(getActivity());
            customPopup.setOnBuyListener(listener);
            customPopup.setData(skuJsonArray, product);
            customPopup.showAt(marketNameText);
        }
    }

    public void dismissCustomPopup() {
        if (customPopup != null) {
            customPopup.dismiss();
        }
    }

    /**
     * The ordinals are the RecyclerView view types: 0 for a goods cell and 1 for the trailing
     * "more" cell.
     */
    private enum ItemType {
        ITEM_TYPE_Goods, ITEM_TYPE_More,
    }

    /**
     * Adapter for one hot class row. It shows N goods followed by one "more" cell; for 3 goods,
     * positions 0 to 2 are goods and position 3 is "more".
     */
    public class HotClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemClickListener itemClickListener;
        private JsonArray hotClassData;
        private int hotClassId;

        /**
         * Private, so instances come only from HotClassListAdapter.getView, which makes one per
         * row view.
         */
        private HotClassAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves the holder null. getItemViewType only returns the two
            // known ordinals.
            SimpleViewHolder holder = null;
            if (viewType == ItemType.ITEM_TYPE_Goods.ordinal()) {
                View layout = View.inflate(BuyerApplication.d(), R.layout.recycle_hot_class_item, null);
                holder = new GoodsViewHolder(layout);
            } else if (viewType == ItemType.ITEM_TYPE_More.ordinal()) {
                View layout = View.inflate(BuyerApplication.d(), R.layout.recycleview_hot_class_more, null);
                holder = new MoreViewHolder(layout);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof GoodsViewHolder) {
                GoodsViewHolder holder = (GoodsViewHolder) holder1;

                if (position < 0 || position > hotClassData.size() - 1)
                    return;

                Goods goods = AppSession.parseGoods(hotClassData.getObject(position));
                // Requests a 200 x 200 version of the goods image, with one placeholder used both
                // while loading and on error.
                String imgUrl = AppUtils.replaceImageSize(goods.getImageUrl(), 200, 200, 1);
                Picasso.with(BuyerApplication.d()).load(imgUrl).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.goodsIcon);
                holder.recommendIcon.setVisibility(goods.getRecommendFlag() == 1 ? View.VISIBLE : View.GONE);
                holder.videoPlayIcon.setVisibility(!StringUtils.isEmpty(goods.getVideoUrl()) ? View.VISIBLE : View.GONE);
                holder.goodsName.setText(goods.getName());
                int cartCount = goods.getCartCount();
                // The gray add icon marks goods with nothing in the cart.
                holder.addCartIcon.setImageResource(cartCount == 0 ? R.mipmap.icon_add_icon_add_gray2 : R.mipmap.icon_add_2);
                final String unitName = goods.getUnitName();
                // The retail price is shown only when it is above zero.
                if (goods.getPrice().isGreaterThan(0)) {
                    holder.goodsPrice.setVisibility(View.VISIBLE);
                    String goodsPrice = goods.getPrice().toString();
                    holder.goodsPrice.setText(getString(R.string.RMB) + goodsPrice);
                    holder.unitName.setText("/" + unitName);
                } else
                    holder.goodsPrice.setVisibility(View.GONE);

                Money wholePrice = goods.getWholesalePrice();
                if (wholePrice.isGreaterThan(0)) {
                    holder.wholesalePrice.setVisibility(View.VISIBLE);
                    holder.wholesaleUnitName.setVisibility(View.VISIBLE);
                    holder.wholesalePrice.setText(getString(R.string.wholesale) + getString(R.string.RMB) + wholePrice);
                    holder.wholesaleUnitName.setText("/" + unitName + "(" + goods.getWholesaleUnitName() + ")");
                } else {
                    // INVISIBLE keeps the wholesale lines' space in the layout, unlike GONE, which
                    // the retail price uses.
                    holder.wholesalePrice.setVisibility(View.INVISIBLE);
                    holder.wholesaleUnitName.setVisibility(View.INVISIBLE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than captured at bind time, so
                        // the callback gets the holder's current adapter position.
                        // setItemClickListener must be called before any click arrives.
                        int pos = holder.getAdapterPosition();
                        itemClickListener.onItemClick(view, pos);
                    }
                });

                HomeFragment.this.presenter.onBindItem(goods, holder);

            }
            if (holder1 instanceof MoreViewHolder) {
                MoreViewHolder holder = (MoreViewHolder) holder1;
                HomeFragment.this.presenter.onBindItem(hotClassId, holder);
            }
            int screenWidth = AppConfig.getScreenWidth();
            LinearLayout.LayoutParams lp = null;

            // Cell widths come from integer division of the screen width. At 1080 px, the "more"
            // cell is 1080/15*2 = 144 px and a goods cell is 1080/10*4 = 432 px.
            if (holder1 instanceof MoreViewHolder)
                lp = new LinearLayout.LayoutParams(screenWidth / 15 * 2, LinearLayout.LayoutParams.MATCH_PARENT);

            else if (holder1 instanceof GoodsViewHolder)
                lp = new LinearLayout.LayoutParams(screenWidth / 10 * 4, LinearLayout.LayoutParams.WRAP_CONTENT);

            holder1.itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {

            // Adds one for the trailing "more" cell. When StringUtils.isEmpty reports the data
            // empty, the row shows nothing, not even a lone "more" cell.
            return StringUtils.isEmpty(hotClassData) ? 0 : hotClassData.size() + 1;

        }

        @Override
        public int getItemViewType(int position) {

            // Only the position just past the last goods item, equal to the data size, is the
            // "more" cell.
            return position == hotClassData.size() ? HomeFragment.ItemType.ITEM_TYPE_More.ordinal() : HomeFragment.ItemType.ITEM_TYPE_Goods.ordinal();

        }

        public void setItemClickListener(ItemClickListener itemClickListener) {

            this.itemClickListener = itemClickListener;

        }

        public void setHotClassData(JsonArray hotClassData) {

            // Each new array refreshes the whole row through notifyDataSetChanged.
            this.hotClassData = hotClassData;

            notifyDataSetChanged();

        }

        public void setHotClassId(int hotClassId) {

            // Does not notify the adapter; the value is read when the "more" cell is next bound.
            this.hotClassId = hotClassId;

        }

    }

    /**
     * Plain holder kept in the grid cell's tag so recycled cells skip the view lookups.
     */
    private class ClassificationViewHolder {
        private ImageView icon;
        private TextView nameText;
    }

    public class GoodsViewHolder extends SimpleViewHolder {
        private final ImageView goodsIcon;
        private final ImageView recommendIcon;
        private final ImageView videoPlayIcon;
        private final TextView goodsName;
        private final TextView goodsPrice;
        private final TextView unitName;
        private final TextView wholesalePrice;
        private final TextView wholesaleUnitName;
        public final ImageView addCartIcon;

        public GoodsViewHolder(View view) {
            super(view);

            goodsIcon = (ImageView) view.findViewById(R.id.iv_goods_icon);
            recommendIcon = ((ImageView) view.findViewById(R.id.iv_recommend));
            videoPlayIcon = (ImageView) view.findViewById(R.id.iv_video_play);
            goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
            unitName = (TextView) view.findViewById(R.id.tv_unit_name);
            wholesalePrice = (TextView) view.findViewById(R.id.tv_wholesale_price);
            wholesaleUnitName = (TextView) view.findViewById(R.id.tv_wholesale_unit_name);
            addCartIcon = (ImageView) view.findViewById(R.id.iv_add_car);
        }
    }

    /**
     * The view passed to super is a throwaway View. getView fills the real cover image and list
     * fields after construction.
     */
    public class HotClassViewHolder extends SimpleViewHolder {
        public FixedWidthImageView coverImage;
        public MyRecycleView recycleView;

        private HotClassViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 横幅自动轮播
     */
    public class BannerAutoScroller implements Runnable {
        /**
         * Created on first start, so it uses the looper of the thread that first calls
         * startAutoScroll.
         */
        Handler handler = null;

        @Override
        public void run() {
            // Moves one page forward and reposts itself, relying on the banner adapter being
            // infinite so the next index always exists.
            int nextItem = bannerPager.getCurrentItem() + 1;
            bannerPager.setCurrentItem(nextItem);
            startAutoScroll();
        }

        public void startAutoScroll() {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this, 6000);
        }

        public void stopAutoScroll() {
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }
    }

    /**
     * 横幅图适配器
     */
    public class BannerPagerAdapter extends BasePagerAdapter<JsonObject> {


        /**
         * The flag is passed to the base pager adapter; initData builds this one with true, so
         * page indexes wrap around through the modulo below.
         */
        private BannerPagerAdapter(boolean isInfinite) {
            super(isInfinite);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // Maps the virtual page index onto the items; with 4 banners, page 203 shows banner 3.
            // An empty list would divide by zero here.
            int realPosition = i % items.size();

            XCRoundRectImageView imageView = new XCRoundRectImageView(BuyerApplication.d());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            String imgurl = AppUtils.prefixBaseUrl(items.get(realPosition).getString("image_url"));
            // The request size is the screen width minus 50 dp, with the height taken from
            // bannerRatio, capped at 800 x 361. If 50 dp is 150 px on a 1080 px screen, the width
            // is 930, which is above 800, so 800 x 361 is requested.
            int screenWidth = AppConfig.getScreenWidth() - AppSession.dpToPx(50);
            int screenHeight = Integer.parseInt(AppUtils.toIntegerString((Object) (screenWidth * bannerRatio)));
            imgurl = AppUtils.replaceImageSize(imgurl, screenWidth >= 800 ? 800 : screenWidth, screenWidth >= 800 ? 361 : screenHeight, 1);
            Picasso.with(BuyerApplication.d()).load(imgurl).placeholder(R.mipmap.pic_detail_banner).error(R.mipmap.pic_detail_banner).into(imageView);
            container.addView(imageView);
            if (realPosition <= items.size() - 1) {
                JsonObject banner = items.get(realPosition);
                // The root view is set before onBindItem so the presenter binds against this
                // page's image view.
                setRootView(imageView);
                HomeFragment.this.presenter.onBindItem(banner, this);
            }
            return imageView;
        }

        @Override
        public void setItems(List<JsonObject> banners) {
            super.setItems(banners);

            // The pager is hidden when the new list is empty.
            setBannerVisibility(StringUtils.isEmpty(items) ? View.GONE : View.VISIBLE);

            // Reattaching the adapter rebuilds the pages, and the scroll cycle restarts from a
            // single pending post.
            bannerPager.setAdapter(bannerAdapter);
            resetBannerScroll();
            // Starts far into the virtual range so the user can swipe backward. With 4 banners
            // this opens page 200, which maps to banner 0.
            bannerPager.setCurrentItem(items.size() * 50, false);
        }
    }

    public void setBannerVisibility(int visibility) {
        bannerPager.setVisibility(visibility);
    }

    /**
     * Adapter for the list body, with one row per hot class in the fragment's hotClassList.
     */
    public class HotClassListAdapter extends BaseAdapter {
        /**
         * Points to the adapter of the row bound most recently, so getRowAdapter returns whichever
         * row getView handled last.
         */
        private HotClassAdapter rowAdapter;

        public HotClassAdapter getRowAdapter() {
            return rowAdapter;
        }

        @Override
        public int getCount() {

            return StringUtils.isEmpty(hotClassList) ? 0 : hotClassList.size();

        }

        @Override
        public Object getItem(int position) {

            // Always returns null, so callers cannot get a row's data from getItem.
            return null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            HotClassViewHolder holder = null;

            // A new row view gets a horizontal layout manager and its own HotClassAdapter. The
            // holder is stored under the layout id key and the row adapter under the default tag,
            // so recycled rows recover both.
            if (contentView == null) {
                View layout = new View(getContext());
                holder = new HotClassViewHolder(layout);
                contentView = LayoutInflater.from(BuyerApplication.d()).inflate(R.layout.recycle_view_hot_class, null, false);
                holder.coverImage = ((FixedWidthImageView) contentView.findViewById(R.id.iv_hot_class));
                holder.recycleView = (MyRecycleView) contentView.findViewById(R.id.recycle_view);
                holder.recycleView.setLayoutManager(new LinearLayoutManager(BuyerApplication.d(), LinearLayoutManager.HORIZONTAL, false));
                rowAdapter = new HotClassAdapter();
                holder.recycleView.setAdapter(rowAdapter);
                contentView.setTag(R.layout.recycle_view_hot_class, holder);
                contentView.setTag(rowAdapter);
            } else {
                holder = (HotClassViewHolder) contentView.getTag(R.layout.recycle_view_hot_class);
                rowAdapter = (HotClassAdapter) contentView.getTag();
            }

            if (position < 0 || position > hotClassList.size() - 1)
                return contentView;

            GoodsClass hotClass = hotClassList.get(position);
            // Requests the hot class's second image at 600 x 227 for the row cover.
            String imgUrl = AppUtils.replaceImageSize(hotClass.getSecondImageUrl(), 600, 227, 1);
            Picasso.with(BuyerApplication.d()).load(imgUrl).placeholder(R.mipmap.pic_detail_cook1).error(R.mipmap.pic_detail_cook1).into(holder.coverImage);
            JsonArray goods = hotClass.getGoods();
            int classSid = hotClass.getClassSid();

            // The class id is set before the data, because setHotClassData notifies the row and
            // the "more" cell's binding reads that id.
            rowAdapter.setHotClassId(classSid);
            rowAdapter.setHotClassData(goods);


            HomeFragment.this.presenter.onBindItem(hotClass, holder);

            return contentView;
        }

        public void setHotClassList(List<GoodsClass> hotClassList) {
            // Replaces the fragment field that getCount and getView read, then redraws all rows.
            HomeFragment.this.hotClassList = hotClassList;
            notifyDataSetChanged();
        }
    }

    public class MoreViewHolder extends SimpleViewHolder {
        public MoreViewHolder(View view) {
            super(view);
        }

    }

    /**
     * 优惠券适配器
     */
    public class CouponAdapter extends BasePagerAdapter<JsonObject> {
        /**
         * initData builds this one as finite, so positions match item indexes one to one.
         */
        private CouponAdapter(boolean enableInfinitePager) {
            super(enableInfinitePager);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            XCRoundRectImageView imageView = new XCRoundRectImageView(BuyerApplication.d());
            // Positions outside the items return a detached, empty image view.
            if (position >= 0 && position < items.size()) {
                JsonObject couponInfo = items.get(position);
                String imageUrl = AppUtils.prefixBaseUrl(couponInfo.getString("image_url"));
                int screenWidth = AppConfig.getScreenWidth() - AppSession.dpToPx(30);
                // The height is the width divided by 4.3, rounded. If 30 dp is 90 px on a 1080 px
                // screen, 990 / 4.3 = 230.2, so the pager becomes 230 px high; the pager is
                // resized on every page created.
                int screenHeight = (int) Math.round(screenWidth / 4.3);

                ViewGroup.LayoutParams params = couponPager.getLayoutParams();
                params.height = screenHeight;
                couponPager.setLayoutParams(params);

                Log.v("nicaicai", AppConfig.getScreenWidth() + "-------" + screenWidth + "-----" + screenHeight);

                Picasso.with(BuyerApplication.d()).load(imageUrl).placeholder(R.mipmap.pic_detail_coupon).error(R.mipmap.pic_detail_coupon).into(imageView);
                container.addView(imageView);

                setRootView(imageView);

                HomeFragment.this.presenter.onBindItem(couponInfo, this);
            }

            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each data change.
            return POSITION_NONE;
        }

    }

    /**
     * 基础推荐
     */
    public class ClassificationAdapter extends BaseListAdapter<MenuItem> {
        /**
         * Grid cells reuse the holder kept in the tag. Each icon is requested at 150 x 150, and
         * the label text size comes from AppSession.textSize.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ClassificationViewHolder holder = null;
            if (convertView == null) {
                holder = new ClassificationViewHolder();
                convertView = View.inflate(BuyerApplication.d(), R.layout.item_classification, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.nameText.setTextSize(AppSession.textSize);
                convertView.setTag(holder);
            } else {
                holder = (ClassificationViewHolder) convertView.getTag();
            }

            // Positions outside the items keep whatever the recycled cell last showed.
            if (position >= 0 && position < items.size()) {
                MenuItem menu = items.get(position);
                holder.nameText.setText(menu.getName());
                String imageUrl = AppUtils.prefixBaseUrl(menu.getImageUrl());

                Picasso.with(BuyerApplication.d()).load(AppUtils.replaceImageSize(imageUrl, 150, 150, 1)).placeholder(R.mipmap.pic_product_detail_normal).error(R.mipmap.pic_product_detail_normal).into(holder.icon);
            }


            return convertView;
        }

        @Override
        public void setItems(List<MenuItem> items) {
            // The column count is set before the items reach the grid. 8 items give 4 columns in
            // two full rows; 6 or 10 items give 5 columns.
            if (items.size() % 4 == 0)
                classificationGrid.setNumColumns(4);
            else
                classificationGrid.setNumColumns(5);

            super.setItems(items);
        }
    }

}
