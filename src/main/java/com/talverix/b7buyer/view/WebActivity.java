/*
 * Hosts an in-app WebView page at route /app/web. The injected url gets fixed query parameters and
 * is loaded only if AppSession.isAllowedUrl accepts it, and every later link passes the same
 * check. Page scripts reach a JsBridge registered as "myWeb", while lifecycle events and results
 * are pushed to the page as javascript: URLs run through UrlLoadTask. Public methods such as
 * setNavbar, requestLocation, notifyPayResult and goBackPage are entry points for other callers.
 * Location comes from an AMapLocationClient whose listener sends each fix to the page, and users
 * who arrived from the splash screen are sent to /app/main on back.
 */
package com.talverix.b7buyer.view;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.squareup.picasso.Picasso;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.PayBridge;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.JsBridge;
import com.talverix.b7buyer.util.UrlLoadTask;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

/**
 * 一般页面
 */

@Route(path = "/app/web")
public class WebActivity extends BaseActivity {
    private TextView titleView;
    private WebView webView;
    private JsBridge jsBridge;
    private RelativeLayout titleLayout, item1Layout, item2Layout, item3Layout, item4Layout;
    private ImageView item1Image, item2Image, item3Image, item4Image;

    /**
     * Set by onStop when startedCount is zero and cleared by onRestart, which uses it to choose
     * between enterForeground and the didAppear/backFromNative pair.
     */
    private boolean inBackground = false;
    private boolean pageLoading = false;

    private PayBridge payBridge;
    /**
     * Filled from the "url" extra by WebActivity$$ARouter$$Autowired; initViews appends fixed
     * query parameters to it before loading, so the logging in onResume sees the extended value.
     */
    @Autowired(name = "url")
    String url = "";
    /**
     * When true, both the back key and goBackPage open /app/main instead of walking web history.
     */
    @Autowired(name = "isFromSplash")
    boolean fromSplash = false;//表示是否从闪屏推出的地址

    /**
     * Holds the most recent fix with error code 0; failed fixes leave it unchanged.
     */
    private AMapLocation lastLocation;
    private AMapLocationClient locationClient;
    private ProgressDialog loadingDialog5;

    private String pendingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initData creates payBridge and initViews creates locationClient; later lifecycle methods
        // use both without null checks, so both must be set here.
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        payBridge.logPageEvent(this, "webview", "", "外链网址=" + url, "进入页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onStop() {
        super.onStop();
        // The script hook fires only when the inherited startedCount is zero; inBackground records
        // this so onRestart answers with enterForeground.
        if (startedCount == 0) {
            runJs("enterBackground");
            inBackground = true;
        }
        // Location updates stop on every stop, so requestLocation has to start them again.
        locationClient.stopLocation();
        payBridge.logPageEvent(this, "webview", "", "", "退出页面");
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from background sends enterForeground; otherwise the page is told it
        // reappeared after another screen, with didAppear and then backFromNative.
        if (inBackground) {
            runJs("enterForeground");
            inBackground = false;
        } else {
            runJs("didAppear");
            runJs("backFromNative");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client and payBridge, then clears the WebView cache, disk files
        // included, before destroying the view.
        locationClient.onDestroy();
        payBridge.release();
        if (webView != null) {
            webView.clearCache(true);
            webView.destroy();
        }
    }

    private void initData() {
        payBridge = new PayBridge(this);
        pageName = "webview";
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_link);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        item1Layout = (RelativeLayout) findViewById(R.id.rl_item1);
        item2Layout = (RelativeLayout) findViewById(R.id.rl_item2);
        item3Layout = (RelativeLayout) findViewById(R.id.rl_item3);
        item4Layout = (RelativeLayout) findViewById(R.id.rl_item4);
        item1Image = (ImageView) findViewById(R.id.iv_item1);
        item2Image = (ImageView) findViewById(R.id.iv_item2);
        item3Image = (ImageView) findViewById(R.id.iv_item3);
        item4Image = (ImageView) findViewById(R.id.iv_item4);

        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationOption(AppSession.createLocationOption());
        locationClient.setLocationListener(locationListener);

        jsBridge = new JsBridge(this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        // A null or disallowed url is never loaded, leaving the page empty. The parameters follow
        // '?' or '&' depending on whether a query exists: 'p' becomes
        // 'p?source=1&wp=2001&app_version=1012', and 'p?a=1' becomes
        // 'p?a=1&source=1&wp=2001&app_version=1012'.
        if (url != null && AppSession.isAllowedUrl(url)) {
            String parameter = url.contains("?") ? "&" : "?";
            url += parameter + "source=1&wp=2001&app_version=1012";
            webView.loadUrl(url);
        }

        webView.addJavascriptInterface(jsBridge, "myWeb");
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);

        loadingDialog5 = new ProgressDialog(this);
        loadingDialog5.setMessage(getString(R.string.main_location));
        loadingDialog5.setCanceledOnTouchOutside(false);
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private WebViewClient webClient = new WebViewClient() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Always returns true, so the WebView never follows a link on its own; an allowed URL
            // is loaded explicitly into webView and any other is dropped without notice.
            if (AppSession.isAllowedUrl(request.getUrl().toString())) {
                webView.loadUrl(request.getUrl().toString());
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @RequiresApi(api = 19)
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Titles that are empty or contain '.com', 'html' or 'php' are blanked, so a page
            // titled 'index.html' shows no title.
            pageLoading = false;
            String title = view.getTitle();
            if (StringUtils.isEmpty(title) || title.contains(".com") || title.contains("html")
                    || title.contains("php")) {
                titleView.setText("");
            } else {
                titleView.setText(title);
            }
            // After every finished load the page is sent backFromWeb and then webDidAppear.
            runJs("backFromWeb");
            runJs("webDidAppear");
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Applies the title rule of onPageFinished on every loaded resource, so the title can
            // change while a page is still loading.
            String title = view.getTitle();
            if (StringUtils.isEmpty(title) || title.contains(".com") || title.contains("html")
                    || title.contains("php")) {
                titleView.setText("");
            } else {
                titleView.setText(title);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From the splash screen the back key opens /app/main and finishes this activity, then
        // still falls through to super.onKeyDown. Otherwise it steps back in web history and
        // consumes the key, and super handles the key only when there is no history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromSplash) {
                ARouter.getInstance().build("/app/main").navigation();
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * Unlike the back key, the splash case here opens /app/main without finishing this activity;
     * otherwise it steps back in web history and finishes only when none is left.
     */
    public void goBackPage() {
        if (fromSplash) {
            ARouter.getInstance().build("/app/main").navigation();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void goBack(View v) {
        goBackPage();
    }

    /**
     * The page receives one quoted string that joins both values and a fixed suffix with commas:
     * code '101' and message 'bad' yield failResult('101,bad,解析错误').
     */
    public void notifyFailure(String errorCode, String errorMsg) {
        new UrlLoadTask(webView).execute("javascript:failResult('" + errorCode + "," + errorMsg + ",解析错误')");
    }

    /**
     * Same shape without the suffix: '0' and 'ok' give payResult('0,ok').
     */
    public void notifyPayResult(String errorCode, String errorMsg) {
        new UrlLoadTask(webView).execute("javascript:payResult('" + errorCode + "," + errorMsg + "')");
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void runJs(String function) {
        if (!StringUtils.isEmpty(webView)) {
            new UrlLoadTask(webView).execute("javascript:" + function + "()");
        }
    }

    public void trackEvent(JsonObject args) {
        payBridge.startWxPay(args);
    }

    public void trackPage(String args) {
        payBridge.startAliPay(args);
    }

    public void requestLocation() {
        // Results arrive asynchronously in locationListener; onStop stops updates again.
        locationClient.startLocation();//开始定位
    }

    public void setNavbar(final int type, JsonArray args) {
        // This reset is posted before any per-item runnable, so every slot is hidden first and
        // only the entries in args are shown again. Type 1 hides the whole title bar, and any
        // other value shows it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleLayout.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
                item1Layout.setVisibility(View.GONE);
                item2Layout.setVisibility(View.GONE);
                item3Layout.setVisibility(View.GONE);
                item4Layout.setVisibility(View.GONE);
            }
        });
        // With no args the bar keeps all four slots hidden.
        if (StringUtils.isEmpty(args)) {
            return;
        }
        for (int i = 0; i < args.size(); i++) {
            JsonObject object = args.getJsonObject(i);
            int index = object.getInt("index");
            final String imageUrl = object.getString("imageUrl");
            final String jsCode = object.getString("jsCode");
            // An entry lacking imageUrl or jsCode ends the loop, so it and every later entry stay
            // hidden.
            if (StringUtils.isEmpty(imageUrl) || StringUtils.isEmpty(jsCode)) {
                return;
            }
            // index picks slot 0 to 3, and other values are ignored. Each slot shows its image
            // with pic_banner_normal as placeholder and on error, and a click runs jsCode in the
            // page as a javascript: URL.
            switch (index) {
                case 0:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            item1Layout.setVisibility(View.VISIBLE);

                            Picasso.with(BuyerApplication.getContext()).
                                    load(imageUrl).
                                    placeholder(R.mipmap.pic_banner_normal).
                                    error(R.mipmap.pic_banner_normal).
                                    into(item1Image);
                        }
                    });
                    item1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UrlLoadTask(webView).execute("javascript:" + jsCode);
                        }
                    });
                    break;
                case 1:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            item2Layout.setVisibility(View.VISIBLE);

                            Picasso.with(BuyerApplication.getContext()).
                                    load(imageUrl).
                                    placeholder(R.mipmap.pic_banner_normal).
                                    error(R.mipmap.pic_banner_normal).
                                    into(item2Image);
                        }
                    });
                    item2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UrlLoadTask(webView).execute("javascript:" + jsCode);
                        }
                    });
                    break;
                case 2:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            item3Layout.setVisibility(View.VISIBLE);

                            Picasso.with(BuyerApplication.getContext()).
                                    load(imageUrl).
                                    placeholder(R.mipmap.pic_banner_normal).
                                    error(R.mipmap.pic_banner_normal).
                                    into(item3Image);
                        }
                    });
                    item3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UrlLoadTask(webView).execute("javascript:" + jsCode);
                        }
                    });
                    break;
                case 3:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            item4Layout.setVisibility(View.VISIBLE);

                            Picasso.with(BuyerApplication.getContext()).
                                    load(imageUrl).
                                    placeholder(R.mipmap.pic_banner_normal).
                                    error(R.mipmap.pic_banner_normal).
                                    into(item4Image);
                        }
                    });
                    item4Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new UrlLoadTask(webView).execute("javascript:" + jsCode);
                        }
                    });
                    break;
            }
        }
    }

    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Every callback, success or not, turns off AppSession auto-locate.
            AppSession.setAutoLocate(false);
            JsonObject obj;
            // A fix counts only when present with error code 0; it is then kept in lastLocation
            // and saved to AppSession.
            if (location != null && location.getErrorCode() == 0) {
                lastLocation = location;
                AppSession.saveLocation(location);
                obj = new JsonObject();
                // The short description is the AOI name when present, else street plus number, and
                // the full address puts province, city and district before it. With province 'P',
                // city 'C', district 'D', no AOI, street 'S' and number '12', desc is 'S12' and
                // address is 'PCDS12'.
                String suffixAddress = StringUtils.isEmpty(location.getAoiName()) ? (location.getStreet() + location.getStreetNum()) : location.getAoiName();
                String strAddress = location.getProvince() + location.getCity() + location.getDistrict() + suffixAddress;
                obj.put("longitude", StringUtils.isEmpty(location) ? "0" : location.getLongitude());//经度
                obj.put("latitude", StringUtils.isEmpty(location) ? "0" : location.getLatitude());//纬度
                obj.put("address", StringUtils.isEmpty(location) ? "": strAddress);//地址
                obj.put("desc", StringUtils.isEmpty(location) ? "" : suffixAddress);//地址描述
                obj.put("AOIName", StringUtils.isEmpty(location) ? "" : location.getAoiName());//AOI区域名
                obj.put("POIName", StringUtils.isEmpty(location) ? "" : location.getPoiName());//poi区域名
                obj.put("adcode", StringUtils.isEmpty(location) ? "" : location.getAdCode());//区域编码
                obj.put("city", StringUtils.isEmpty(location) ? "" : location.getCity());
                obj.put("citycode", StringUtils.isEmpty(location) ? "" : location.getCityCode());//城市编码
                obj.put("country", StringUtils.isEmpty(location) ? "" : location.getCountry());//国家信息
                obj.put("district", StringUtils.isEmpty(location) ? "" : location.getDistrict());//所在地区
                // isGPS is always true here, whatever the source of the fix.
                obj.put("isGPS", true);//获取数据来源(gps或者api)
                obj.put("number", StringUtils.isEmpty(location) ? "" : location.getStreetNum());//详细门牌号信息
                obj.put("province", StringUtils.isEmpty(location) ? "" : location.getProvince());//获取省份
                obj.put("street", StringUtils.isEmpty(location) ? "" : location.getStreet());//获取街道信息
            } else {
                // A failed or missing fix sends only four keys, with zero coordinates and empty
                // texts.
                obj = new JsonObject();
                obj.put("longitude", 0);
                obj.put("latitude", 0);
                obj.put("address", "");
                obj.put("desc", "");
            }
            // The same JSON reaches the page twice: cached under 'location' through cacheResult,
            // and through jsBridge.sendCallback.
            new UrlLoadTask(webView).execute("javascript:cacheResult('location','" + obj.toString() + "')");
            jsBridge.sendCallback(obj);
        }
    };

}
