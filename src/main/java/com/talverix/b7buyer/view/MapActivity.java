/*
 * Shows a map with a pin fixed in its centre and a paged list of places near that centre, and lets
 * the user search by keyword or by city and pick a place. Camera moves, typed keywords and city
 * picks each reset paging and call searchPoi, which replaces poiQuery. poiListener keeps only the
 * response to the newest query, fills the shared poiItems list that the adapter reads, and
 * refreshes the list; load-more then asks for later pages with the same keyword and city. After an
 * input-driven search, the top result is reverse-geocoded and a success animates the camera to it.
 * The searchFromInput flag then stops the camera-finish handler from overwriting those results
 * with a nearby search.
 */
package com.talverix.b7buyer.view;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.presenter2.MapPresenter;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.ui.AddressPopupView;
import com.talverix.b7buyer.view.ui.RefreshRecyclerView;
import com.talverix.b7core.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/app/map")
public class MapActivity extends BaseActivity {

    @Autowired
    boolean isFromHomeWeb;

    @Autowired
    boolean mIsAdd;

    @Autowired
    boolean isFromSummon;

    private MapPresenter mapPresenter;

    @Autowired
    double mRouterLat;

    @Autowired
    double mRouterLon;

    /**
     * Zoom level used for every camera move this screen makes.
     */
    private float defaultZoom = 13f;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    private LatLng center;
    /**
     * Lets handleFirstLocation act on the first fix only, though fixes keep arriving.
     */
    private boolean firstLocate = true;
    /**
     * Keys parsed from the location's text; "city", "latitude" and "longitude" are read from it.
     */
    private Map<String, Object> locationInfo;
    /**
     * Point of the latest reverseGeocode call; the geocode listener animates to it, so the last
     * call made wins.
     */
    private LatLonPoint regeocodePoint;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems;
    private String keyword = "";
    private String city = "";
    /**
     * Zero-based result page sent with each query; every new search sets it to 0 and load-more
     * adds 1.
     */
    private int pageIndex = 0;
    /**
     * Set by typed or picked-city searches and cleared by the next camera-finish event, so the
     * camera move caused by that search does not trigger a nearby search.
     */
    private boolean searchFromInput = false;
    private PoiSearch.Query poiQuery;
    private MapView mapView;
    private Button delButton, locationButton;
    private EditText searchEditText;
    private ImageView addressIcon;
    private TextView addAddressText;
    /**
     * Hold the first location fix and stay 0 until one arrives; the locate button reverse-geocodes
     * them.
     */
    private double selectedLat = 0d, selectedLon = 0d;
    /**
     * Reused buffer the pin animation writes x and y into on every frame.
     */
    private float[] tmpPos = new float[2];
    private RefreshRecyclerView recyclerView;
    private AddressAdapter adapter;
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    private AMap.OnMapTouchListener touchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: // 按下事件
                    downX = motionEvent.getX();
                    downY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP: // 抬起事件
                    upX = motionEvent.getX();
                    upY = motionEvent.getY();
                    // A gesture counts as a drag when it moves more than 50 px on either axis;
                    // down (100,200) and up (120,260) gives dy 60, so the pin bounces.
                    if (Math.abs(downY - upY) > 50 || Math.abs(downX - upX) > 50) {
                        animateAddressPin();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AMap.OnMyLocationChangeListener locationListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null) {
                // The location's text form is turned into a query string so AppUtils.parseQuery
                // can split it into the key/value map.
                String mLoc = location.toString().replace("#", "&");
                locationInfo = AppUtils.parseQuery(mLoc);
                center = new LatLng(location.getLatitude(), location.getLongitude());
                handleFirstLocation();
            } else {
                AppUtils.showToast(getString(R.string.main_no_gps), 1000);
            }
        }
    };

    private AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            // Used only below API 24. It animates to whatever center holds at that moment: the
            // starting value from initData or the latest fix.
            if (!StringUtils.isEmpty(center)) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, defaultZoom));
            }
        }
    };

    private PoiSearch.OnPoiSearchListener poiListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiSearched(PoiResult poiResult, int resultCode) {
            if (resultCode != 1000) {// 正确返回
                return;
            }
            // Each searchPoi call replaces poiQuery, so a response whose query differs is stale
            // and is dropped.
            if (poiResult != null && poiResult.getQuery() != null && poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                List<PoiItem> pois = poiResult.getPois();
                List<SuggestionCity> searchSuggestionCitys = poiResult.getSearchSuggestionCitys();  // 当搜索不到poiItem数据时，会返回含有搜索关键字的城市信息
                if (pois != null && pois.size() > 0) {
                    // A first page replaces the list instead of adding to it; the list is empty
                    // after this, so isSamePois returns false.
                    if (pageIndex == 0) {
                        poiItems.clear();
                        recyclerView.refreshData();
                    }
                    // If the new page repeats the tail of what is already listed, the next page is
                    // requested instead of adding duplicates.
                    if (isSamePois(poiItems, pois)) {
                        pageIndex++;
                        searchPoi(keyword, center, city);
                    } else {
                        poiItems.addAll(pois);
                        PoiItem topPoi = poiItems.get(0);
                        if (searchFromInput) {
                            reverseGeocode(topPoi.getLatLonPoint());
                        }
                        recyclerView.refreshData();
                    }
                } else {
                    // No results: during load-more this only ends paging; otherwise the search is
                    // retried in another city.
                    if (recyclerView.loadingMore) {
                        recyclerView.setNoMoreData();
                    } else {
                        String curCityName = locationInfo == null ? null : (String) locationInfo.get("city");
                        String nextCity = city;
                        // The located city is tried first if it differs from the current filter,
                        // else the first suggested city; for example, filter "" and located city
                        // 北京市 gives one retry in 北京市.
                        if (curCityName != null && !city.equals(curCityName)) {
                            nextCity = curCityName;
                        } else if (searchSuggestionCitys != null && searchSuggestionCitys.size() > 0) {
                            SuggestionCity suggestionCity = searchSuggestionCitys.get(0);
                            nextCity = suggestionCity.getCityName();
                        }
                        // A retry runs only when the city actually changes, so a search that stays
                        // empty in its new city does not loop.
                        if (nextCity != null && !nextCity.equals(city)) {
                            city = nextCity;
                            pageIndex = 0;
                            searchPoi(keyword, center, city);
                        }
                    }
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    };

    private AMap.OnCameraChangeListener cameraListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Every finished move, user-made or animated, updates the centre that later searches
            // use.
            center = cameraPosition.target;
            if (searchFromInput) {
                searchFromInput = false;
            } else {
                pageIndex = 0;
                city = "";
                // A plain pan or zoom drops the keyword and the city filter and lists places
                // around the new centre.
                searchPoi("", center, city);
            }
        }
    };

    private GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
            // All of these must be present and the code must be 1000 before the camera moves to
            // the stored regeocodePoint.
            if (resultCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                regeocodeResult.getRegeocodeAddress();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(regeocodePoint.getLatitude(), regeocodePoint.getLongitude()), defaultZoom));
            }
        }
    };

    private RefreshRecyclerView.OnLoadMoreListener loadMoreListener = new RefreshRecyclerView.OnLoadMoreListener() {
        @Override
        @RequiresApi(api = 17)
        public void onLoadMore() {
            pageIndex++;
            searchPoi(keyword, center, city);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Each edit, including clearing the text, restarts the search at page 0 for the
            // trimmed keyword.
            keyword = charSequence.toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                delButton.setVisibility(View.INVISIBLE);
            } else {
                delButton.setVisibility(View.VISIBLE);
            }

            pageIndex = 0;
            searchFromInput = true;
            searchPoi(keyword, center, city);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reverse-geocodes the first location fix, so a success moves the camera back there.
            LatLonPoint latLonPoint = new LatLonPoint(selectedLat, selectedLon);
            reverseGeocode(latLonPoint);
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            searchEditText.setText("");
        }
    };


    /*************router start**********************/
    public boolean isFromHomeWeb() {
        return isFromHomeWeb;
    }
    /*************router end**********************/

    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the address editor in add mode, flagged as coming from the map.
            ARouter.getInstance().build("/app/editInAddress").withBoolean("mIsAdd", true).withBoolean("isFromMap", true).navigation();
        }
    };

    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddressPopupView popupView = new AddressPopupView<>(cities, MapActivity.this);
            popupView.setListener(cityPickListener);
            popupView.setOutsideBackground(R.color.percent7_white);
            popupView.show(view, view);
        }
    };
    /**
     * Choices for the city popup, filled in initData.
     */
    private List<String> cities;

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Guards against a position that is no longer valid after poiItems was cleared or
            // refilled.
            if (position >= poiItems.size() || position < 0) return;
            PoiItem poiItem = poiItems.get(position);
            // A summon asks for a market where there is none, so only its pick skips the market match.
            if (isFromSummon) {
                mapPresenter.returnSelectedPoi(poiItem);
            } else {
                mapPresenter.resolveAddress(poiItem);
            }
        }
    };

    private AddressPopupView.OnAddressSelectedListener cityPickListener = new AddressPopupView.OnAddressSelectedListener() {
        @Override
        public void onAddressSelected(String address) {
            // The picked city limits the search from now on, as a typed keyword restarts it.
            city = address;
            ((TextView) findViewById(R.id.tv_city)).setText(address);
            pageIndex = 0;
            searchFromInput = true;
            searchPoi(keyword, center, city);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, because the adapter and the search code read
        // poiItems and center.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs each activity lifecycle call forwarded to it; onCreate must get the saved
        // bundle before the map is used.
        mapView.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    public RefreshRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapPresenter.logPageEvent(this, "地图页", "", "", "进入页面");
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapPresenter.logPageEvent(this, "地图页", "", "", "退出页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initData() {
        mapPresenter = new MapPresenter(this);
        poiItems = new ArrayList<>();
        // Starting centre, so searches and the first camera move have a point before any location
        // fix.
        center = new LatLng(39.90855116, 116.39722824);
        cities = new ArrayList<>();
        cities.add("北京市");
        cities.add("长沙市");
        cities.add("上海市");
        // pageName is inherited from BaseActivity.
        pageName = "map";
    }

    private void initViews() {
        // The null check keeps the geocoder and the map listeners from being set up twice.
        if (aMap == null) {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
            aMap = mapView.getMap();
            initMap();
        }
        delButton = (Button) findViewById(R.id.btn_address_del);
        locationButton = (Button) findViewById(R.id.btn_location);
        searchEditText = (EditText) findViewById(R.id.et_search);
        addressIcon = (ImageView) findViewById(R.id.iv_address);
        addAddressText = (TextView) findViewById(R.id.tv_add_address);

        if (isFromHomeWeb) {
            addAddressText.setVisibility(View.VISIBLE);
        } else {
            addAddressText.setVisibility(View.GONE);
        }

        adapter = new AddressAdapter();
        recyclerView = (RefreshRecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadMoreEnable(true);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        adapter.setItemClickListener(itemClickListener);

        locationButton.setOnClickListener(locateClickListener);
        delButton.setOnClickListener(clearClickListener);
        searchEditText.addTextChangedListener(textWatcher);
        addAddressText.setOnClickListener(addAddressClickListener);
        findViewById(R.id.tv_city).setOnClickListener(cityClickListener);
    }

    private void initMap() {
        aMap.setOnCameraChangeListener(cameraListener);
        aMap.setOnMapTouchListener(touchListener);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Requests a location update every 2000 ms, each one reaching locationListener.
        myLocationStyle.interval(2000);
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        myLocationStyle.myLocationType(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(locationListener);

        // Above API 23 the zoom is applied at once; otherwise it waits for the map-loaded
        // callback, which also centres the camera.
        if (Build.VERSION.SDK_INT > 23) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(defaultZoom));
        } else {
            aMap.setOnMapLoadedListener(mapLoadedListener);
        }
    }

    private void searchPoi(String keyword, LatLng center, String city) {
        // An empty keyword becomes a category search over these types; a typed keyword searches
        // with no type.
        String searchType = StringUtils.isEmpty(keyword) ? "商务住宅|科教文化服务|住宿服务|医疗保健服务" : "";
        poiQuery = new PoiSearch.Query(keyword, searchType, city);
        poiQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageIndex);// 设置查询页码
        // Results stay inside the given city; pages hold up to 10 items each.
        poiQuery.setCityLimit(true);

        // Nothing is searched while center is empty.
        if (!StringUtils.isEmpty(center)) {
            poiSearch = new PoiSearch(this, poiQuery);
            if (StringUtils.isEmpty(keyword)) {
                // Only keyword-less searches are bounded to a 2000 m radius around the centre;
                // keyword searches use the city instead.
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(center.latitude, center.longitude), 2000));//设置周边搜索的中心点以及半径
            }
            poiSearch.setOnPoiSearchListener(poiListener);
            // The result arrives later on poiListener, which checks it against poiQuery.
            poiSearch.searchPOIAsyn();
        }
    }

    private void animateAddressPin() {
        // The path runs 100 px up and back down, 200 px in total; the animator walks that distance
        // over 500 ms, so value 50 and value 150 both place the pin 50 px up.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, -100);
        path.lineTo(0, 0);
        PathMeasure mPathMeasure = new PathMeasure(path, false);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) mPathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                mPathMeasure.getPosTan(currentValue, tmpPos, null);
                addressIcon.setTranslationX(tmpPos[0]);
                addressIcon.setTranslationY(tmpPos[1]);
            }
        });
        valueAnimator.start();
    }

    private void handleFirstLocation() {
        if (firstLocate) {
            selectedLat = Double.valueOf((String) locationInfo.get("latitude"));
            selectedLon = Double.valueOf((String) locationInfo.get("longitude"));
            firstLocate = false;
            // Unless adding an address, the first location fix reverse-geocodes the routed point
            // when one was routed, and a success moves the camera to it.
            if (!mIsAdd && (mRouterLat != 0 || mRouterLon != 0)) {
                reverseGeocode(new LatLonPoint(mRouterLat, mRouterLon));
            }
        }
    }

    private void reverseGeocode(LatLonPoint regeocodePoint) {
        this.regeocodePoint = regeocodePoint;
        if (!StringUtils.isEmpty(regeocodePoint)) {
            // Searches within 2000 m of the point; the result goes to geocodeListener.
            RegeocodeQuery query = new RegeocodeQuery(regeocodePoint, 2000, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Despite the names, callers pass the listed items first and the new page second. It returns
     * true only if the listed items are at least as many as the new page and their last n items
     * match the n new ones pairwise, on title, snippet and both coordinates.
     */
    private boolean isSamePois(List<PoiItem> pois, List<PoiItem> poiItems) {
        if (pois.size() == 0 || pois.size() < poiItems.size()) {
            return false;
        }
        if (pois.size() > poiItems.size()) {
            // With 20 listed and a page of 10, items 10 to 19 are compared with the page's 0 to 9.
            pois = pois.subList(pois.size() - poiItems.size(), pois.size());
        }
        boolean isSame = true;
        for (int i = 0; i < pois.size(); i++) {
            PoiItem poi = pois.get(i);
            PoiItem pi = poiItems.get(i);
            // Uses && with the running result, so a single mismatch anywhere makes the whole
            // result false.
            isSame = poi.toString().equals(pi.toString()) && poi.getSnippet().equals(pi.getSnippet()) && poi.getLatLonPoint().getLatitude() == pi.getLatLonPoint().getLatitude() && poi.getLatLonPoint().getLongitude() == pi.getLatLonPoint().getLongitude() && isSame;
        }
        return isSame;
    }

    /**
     * Progress and error callbacks show nothing on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    /**
     * Renders the shared poiItems list, so any change to that list needs a recyclerView refresh to
     * be shown.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> {
        private ItemClickListener itemClickListener;

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public AddressViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_address_info, parent, false);
            return new AddressViewHolder(itemView);
        }

        public void bindHolder(AddressViewHolder holder, int position) {
            PoiItem data = poiItems.get(position);
            holder.titleView.setText(data.toString());
            holder.contentView.setText(data.getSnippet());

            // The first row, the nearest or top match, gets a different icon from the rest.
            if (position == 0) {
                holder.iconView.setBackgroundResource(R.mipmap.icon_iocation_address_3);
            } else {
                holder.iconView.setBackgroundResource(R.mipmap.icon_iocation_address_4);
            }

            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, which itemClickListener checks
                        // against the current list size.
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return poiItems.size();
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    private class AddressViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView, contentView;

        private AddressViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
