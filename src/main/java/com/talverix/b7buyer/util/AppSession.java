/*
 * Keeps the buyer's session as static state shared by the whole process. The login token, mobile,
 * buyer id, chosen market and chosen address persist in the private SharedPreferences file
 * "b7buyer". The market, address and cart lists, the last location fix and the UI flags live only
 * in memory and start over when the process does. The buyer record is one JSON string under
 * "buyer_info": every getter reparses it, and every setter parses it, changes one key and writes
 * the whole string back. Any call that touches preferences, or dpToPx, needs BuyerApplication's
 * context to be ready first.
 */
package com.talverix.b7buyer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.job.CacheSize;
import com.talverix.b7buyer.model.CommentItem;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.view.BuyerApplication;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.json.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话: the buyer, the market, the address and the location of this run, the preferences of the
 * app (SharedPreferences "b7buyer") and the shared UI sizes.
 * The buyer info is kept whole as saved by saveBuyerInfo (keys buyer_name, mobile, image_url,
 * balance_money, balance_score, valid_ticket_amount, is_set_pay_pwd, buyer_iid, token).
 */
public class AppSession {

    /**
     * Fixed text sizes that code elsewhere reads; nothing in this class converts them to pixels.
     */
    public static final float BRAND_TEXT_SIZE = 12, DESC_TEXT_SIZE = 12, DISCOUNT_TEXT_SIZE = 11,
            INPUT_TEXT_SIZE = 16, INTRO_TEXT_SIZE = 13, ITEM_TEXT_SIZE = 14, NAME_TEXT_SIZE = 16,
            PHONE_TEXT_SIZE = 14, REASON_TEXT_SIZE = 14, SEARCH_TEXT_SIZE = 14,
            SECOND_SEARCH_TEXT_SIZE = 14, SPEC_TEXT_SIZE = 12, SUBTITLE_TEXT_SIZE = 12,
            TAB_TEXT_SIZE = 14, TEXT_SIZE = 12, TEXT_SIZE_LARGE = 16, TEXT_SIZE_MEDIUM = 14,
            TEXT_SIZE_NORMAL = 13, TEXT_SIZE_SMALL = 12, TITLE_TEXT_SIZE = 16, VOICE_TEXT_SIZE = 12;

    /**
     * These are not final, so a change made by any screen applies to every later reader in the
     * process; the values given here are only the starting ones.
     */
    public static float addressTextSize = 14, areaTextSize = 12, bodyTextSize = 14, buttonTextSize = 13,
            captionTextSize = 12, contentTextSize = 14, emphasisTextSize = 16, headerTextSize = 16,
            itemTextSize = 14, largeTextSize = 16, marketAddressTextSize = 12, nameTextSize = 14,
            normalTextSize = 13, popupTextSize = 14, priceTextSize = 14, restTextSize = 12,
            smallTextSize = 12, specialTextSize = 11, tagTextSize = 12, textSize = 12,
            textSizeHuge = 30, textSizeLarge = 18, textSizeMedium = 14, textSizeNormal = 13,
            textSizeSmall = 12, textSizeTitle = 16, titleTextSize = 16, topAddressTextSize = 13;

    /**
     * The web home page shown when the location fails.
     */
    public static final String HOME_URL = AppConfig.getServerUrl() + "h5/home.html";
    /**
     * Image paths from the server are relative to this.
     */
    public static final String SOURCE_IMAGE_URL = AppConfig.getServerUrl();
    /**
     * Starts as the server root and, unlike SOURCE_IMAGE_URL, can be reassigned at run time.
     */
    public static String sourceUrl = SOURCE_IMAGE_URL;

    /**
     * A new location fix is asked for only this long after the last one.
     */
    public static final long LOCATION_INTERVAL_MILLIS = 2 * 60 * 1000L;
    /**
     * Mutable copy of the interval; the constant keeps the starting value of 2 * 60 * 1000 =
     * 120000 ms.
     */
    public static long locationIntervalMillis = LOCATION_INTERVAL_MILLIS;

    public static int toastMargin = 20;
    /**
     * Set by BuyerApplication at start.
     */
    public static String cacheDir;
    public static String cityLabel;
    public static boolean locationReady = false;
    public static boolean orderStateChanged = false;

    /**
     * Address rows swipe open to a delete button.
     */
    public static SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The menu's own context supplies the label text, so no activity has to be held here.
            Context context = rightMenu.getContext();
            // Only the right menu gets an item, so rows swipe from one side only. The 70 dp width
            // goes through dpToPx so the button keeps its size on any density, and MATCH_PARENT
            // makes it as tall as the row.
            rightMenu.addMenuItem(new SwipeMenuItem(context).setBackgroundColor(0xFFE83A3A)
                    .setText(context.getString(R.string.main_address_delete)).setTextColor(Color.WHITE)
                    .setTextSize(16).setWidth(dpToPx(70)).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    /**
     * Held in memory only. setMarkets swaps in a copy, while getMarketList hands out this live
     * list, so a caller that edits the returned list edits the session's.
     */
    private static List<Market> markets = new ArrayList<>();
    /**
     * Same rules as markets: setAddressList replaces it with a copy, and getAddressList returns it
     * live.
     */
    private static List<ShippingAddress> addresses = new ArrayList<>();
    /**
     * Never reassigned in this class; it is only reached through the live list that getCartGoods
     * returns.
     */
    private static List<Goods> cartGoods = new ArrayList<>();
    /**
     * Memory only. saveAddress also writes the address to preferences, but nothing here reads it
     * back, so after a restart this is null while getDefaultAddress still returns the saved text.
     */
    private static ShippingAddress currentAddress;
    private static AMapLocation lastLocation;
    /**
     * Stays 0 until setLastLocationTime is called. setLastLocation does not update it, so the time
     * has to be set separately when a fix arrives.
     */
    private static long lastLocationTime = 0;

    /**
     * One lock for taps that open a page or send a request: the reply (setRequesting(false)) or
     * the return to a page (BaseActivity.onResume) releases it.
     */
    private static boolean clickLocked = false;
    /**
     * Kept apart from clickLocked, so the release in BaseActivity.onResume leaves it set; only
     * setSubmitting changes it.
     */
    private static boolean submitting = false;
    private static boolean cartLoaded = false;
    private static boolean autoLocate = true;
    private static boolean locationChanged = false;
    private static boolean showMarketDialog = true;
    private static boolean showAddressPopup = true;
    private static boolean shopSelected = false;
    private static boolean flagJ, flagM, flagP, flagQ;
    /**
     * Also 0 when setRefreshInterval receives null.
     */
    private static int refreshInterval = 0;

    /**
     * Every persisted key of this class lives in this one file. The platform returns the same
     * cached instance for the same name, so calling this on each access costs no disk read.
     */
    private static SharedPreferences prefs() {
        return BuyerApplication.getContext().getSharedPreferences("b7buyer", Context.MODE_PRIVATE);
    }

    // ---------------------------- preferences ----------------------------

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static String getPrefString(String key, String defValue) {
        return getString(key, defValue);
    }

    private static void putString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value before it is stored.
        prefs().edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int defValue) {
        // Keys such as market_iid and user_iid are written with putInt; getInt throws
        // ClassCastException on a key stored as another type.
        return prefs().getInt(key, defValue);
    }

    /**
     * Reads the same int preference as getPrefInt.
     */
    public static int getPrefLong(String key, int defValue) {
        return getPrefInt(key, defValue);
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putPrefBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void removePref(String key) {
        prefs().edit().remove(key).apply();
    }

    // ---------------------------- buyer ----------------------------

    private static JsonObject buyerInfo() {
        // An absent record is read as an empty object, so the getters below use whatever
        // JsonObject gives for a missing key instead of parsing an empty string.
        String text = getString("buyer_info", "");
        return text.isEmpty() ? new JsonObject() : new JsonObject(text);
    }

    private static void putBuyerInfo(String key, Object value) {
        // Read, change, write back. For example, putBuyerInfo("balance_money", "12.50") rewrites
        // the whole record with that one key replaced and all others kept.
        putString("buyer_info", buyerInfo().put(key, value).toString());
    }

    /**
     * Keeps the buyer info; its mobile, buyer id and token become the session's.
     */
    public static void saveBuyerInfo(JsonObject info) {
        if (info == null) {
            // A null record changes nothing, so the previous buyer and token stay.
            return;
        }
        // The new object replaces the old record outright; keys it lacks are dropped, not merged.
        putString("buyer_info", info.toString());
        // Each of the three is mirrored only when present, so a record without a token keeps the
        // token already saved and the buyer stays logged in.
        if (!StringUtils.isEmpty(info.getString("mobile"))) setMobile(info.getString("mobile"));
        if (info.getInt("buyer_iid") != 0) setUserIid(info.getInt("buyer_iid"));
        if (!StringUtils.isEmpty(info.getString("token"))) setUserToken(info.getString("token"));
    }

    public static void clearBuyerInfo() {
        // Drops the record and its three mirrors. Market and address keys stay, and isLoggedIn
        // turns false because the token is gone.
        prefs().edit().remove("buyer_info").remove("token").remove("mobile").remove("user_iid").apply();
    }

    /**
     * The saved buyer info, or null when none is saved.
     */
    public static JsonObject getUserInfo() {
        // Only here does a missing record give null; the single-field getters read from an empty
        // object instead.
        return getString("buyer_info", "").isEmpty() ? null : buyerInfo();
    }

    public static String getBalanceMoney() {
        return buyerInfo().getString("balance_money");
    }

    public static String getUserName() {
        return getBuyerName();
    }

    public static String getBuyerName() {
        return buyerInfo().getString("buyer_name");
    }

    public static void setBalanceMoney(String money) {
        // Updates just this key inside buyer_info, as putBuyerInfo describes.
        putBuyerInfo("balance_money", money);
    }

    public static String getScore() {
        return buyerInfo().getString("balance_score");
    }

    public static int getValidCouponCount() {
        return buyerInfo().getInt("valid_ticket_amount");
    }

    public static String getImageUrl() {
        return buyerInfo().getString("image_url");
    }

    public static int getPayPwdSet() {
        return buyerInfo().getInt("is_set_pay_pwd");
    }

    public static void setPayPwdSet(int set) {
        putBuyerInfo("is_set_pay_pwd", set);
    }

    public static String getMobile() {
        return getString("mobile", "");
    }

    public static void setMobile(String mobile) {
        putString("mobile", mobile);
    }

    public static int getUserIid() {
        return getPrefInt("user_iid", 0);
    }

    public static void setUserIid(int userIid) {
        prefs().edit().putInt("user_iid", userIid).apply();
    }

    public static int getBuyerIid() {
        // Prefers the id inside the record; a 0 there falls back to the user_iid mirror, which is
        // also 0 after clearBuyerInfo.
        int buyerIid = buyerInfo().getInt("buyer_iid");
        return buyerIid != 0 ? buyerIid : getUserIid();
    }

    public static String getUserToken() {
        return getString("token", "");
    }

    public static String getToken() {
        return getUserToken();
    }

    public static void setUserToken(String token) {
        putString("token", token);
    }

    public static boolean isLoggedIn() {
        // Logged in means only that the token key is non-empty; nothing here checks the token with
        // the server.
        return !StringUtils.isEmpty(getToken());
    }

    // ---------------------------- market ----------------------------

    public static int getMarketIid() {
        // 0 when no market has been chosen; getMarketId and setMarketId read and write this same
        // key.
        return getPrefInt("market_iid", 0);
    }

    public static void setMarketIid(int marketIid) {
        prefs().edit().putInt("market_iid", marketIid).apply();
    }

    public static int getMarketId() {
        return getMarketIid();
    }

    public static void setMarketId(int marketId) {
        setMarketIid(marketId);
    }

    public static String getMarketName() {
        return getString("market_name", "");
    }

    public static void setMarketName(String name) {
        putString("market_name", name);
    }

    public static List<Market> getMarketList() {
        return markets;
    }

    public static void setMarkets(List<Market> list) {
        // Copies the list so later edits to the caller's list leave the session's alone; a null
        // list throws NullPointerException from the ArrayList constructor.
        markets = new ArrayList<>(list);
    }

    public static Market parseMarket(JsonObject obj) {
        // Builds a fresh Market on each call, so two parses of the same JSON give separate
        // objects.
        Market market = new Market();
        market.setMarketIid(obj.getInt("market_iid"));
        market.setName(obj.getString("market_name"));
        market.setCityIid(obj.getInt("city_iid"));
        market.setLatitude(obj.getNumber("latitude").doubleValue());
        market.setLongitude(obj.getNumber("longitude").doubleValue());
        return market;
    }

    // ---------------------------- address ----------------------------

    public static ShippingAddress parseAddress(JsonObject obj) {
        ShippingAddress address = new ShippingAddress();
        address.setRowIid(obj.getInt("row_iid"));
        address.setName(obj.getString("person_name"));
        address.setMobile(obj.getString("person_mobile"));
        address.setAddress(obj.getString("address"));
        address.setDesc(obj.getString("address_desc"));
        address.setDetails(obj.getString("address_details"));
        address.setLongitude(obj.getNumber("longitude").doubleValue());
        address.setLatitude(obj.getNumber("latitude").doubleValue());
        // Only the value 1 counts as default; 0 or any other number gives false.
        address.setDefault(obj.getInt("is_default") == 1);
        // Unlike is_default, is_allow_issue is kept as the raw int.
        address.setAllowIssue(obj.getInt("is_allow_issue"));
        return address;
    }

    /**
     * Makes the address current; its row id, coordinates and texts go to the preferences
     * row_iid, lng, lat, address and address_desc.
     */
    public static void saveAddress(ShippingAddress address) {
        currentAddress = address;
        // Coordinates are stored as strings via String.valueOf, so a longitude of 121.47 becomes
        // "121.47" and readers must parse it back; the row id goes in as an int.
        prefs().edit().putInt("row_iid", address.getRowIid())
                .putString("lng", String.valueOf(address.getLongitude()))
                .putString("lat", String.valueOf(address.getLatitude()))
                .putString("address", address.getAddress())
                .putString("address_desc", address.getDesc()).apply();
    }

    public static void setCurrentAddress(ShippingAddress address) {
        saveAddress(address);
    }

    public static ShippingAddress getCurrentAddress() {
        return currentAddress;
    }

    public static void clearAddress() {
        // Clears memory and all five preference keys together, so getDefaultAddress returns ""
        // afterwards.
        currentAddress = null;
        prefs().edit().remove("row_iid").remove("lng").remove("lat").remove("address")
                .remove("address_desc").apply();
    }

    /**
     * The saved address text, "" when there is none.
     */
    public static String getDefaultAddress() {
        return getString("address", "");
    }

    public static List<ShippingAddress> getAddressList() {
        return addresses;
    }

    public static void setAddressList(List<ShippingAddress> list) {
        addresses = new ArrayList<>(list);
    }

    public static boolean isSameAddress(ShippingAddress a, ShippingAddress b) {
        if (a == null || b == null) {
            // Two nulls count as the same address; exactly one null counts as different.
            return a == b;
        }
        // Coordinates must match exactly with ==, so the same place with a slightly different
        // coordinate counts as another address. String.valueOf keeps a null text on a from
        // throwing.
        return a.getRowIid() == b.getRowIid() && a.getLongitude() == b.getLongitude()
                && a.getLatitude() == b.getLatitude() && String.valueOf(a.getAddress()).equals(b.getAddress())
                && String.valueOf(a.getDesc()).equals(b.getDesc());
    }

    public static void setAddressChanged(boolean changed) {
        // Writes the same flag as setMarketChanged and setLastLocation, so isLocationChanged
        // cannot tell which of the three set it.
        locationChanged = changed;
    }

    // ---------------------------- location ----------------------------

    public static AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Asks for high accuracy, one fix then stop, and reverse geocoding so the fields read by
        // getAoiName and getFullAddress are filled. Because the client stops after one fix, each
        // refresh has to start it again.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        return option;
    }

    public static void setLastLocation(AMapLocation location) {
        lastLocation = location;
        // Any new fix marks the session changed until the flag is cleared through
        // setAddressChanged or setMarketChanged with false.
        locationChanged = true;
    }

    public static void saveLocation(AMapLocation location) {
        setLastLocation(location);
    }

    public static AMapLocation getLastLocation() {
        return lastLocation;
    }

    public static AMapLocation getLocation() {
        return lastLocation;
    }

    public static long getLastLocationTime() {
        return lastLocationTime;
    }

    public static void setLastLocationTime(long time) {
        lastLocationTime = time;
    }

    public static double getLatitude() {
        // Gives 0 while there is no fix yet; getLongitude does the same.
        return lastLocation == null ? 0 : lastLocation.getLatitude();
    }

    public static double getLongitude() {
        return lastLocation == null ? 0 : lastLocation.getLongitude();
    }

    /**
     * The AOI of the location, else its street and number.
     */
    public static String getAoiName() {
        if (lastLocation == null) return "";
        String aoi = lastLocation.getAoiName();
        // Falls back to street plus number joined with no separator; for example, street "Main
        // Road" and number "12" give "Main Road12".
        return StringUtils.isEmpty(aoi) ? lastLocation.getStreet() + lastLocation.getStreetNum() : aoi;
    }

    public static String getLocationDesc() {
        return getAoiName();
    }

    public static String getAddress() {
        return lastLocation == null ? "" : lastLocation.getAddress();
    }

    public static String getFullAddress() {
        if (lastLocation == null) return "";
        // Joins the four parts with no separators; the last part is getAoiName's result, with its
        // own street fallback.
        return lastLocation.getProvince() + lastLocation.getCity() + lastLocation.getDistrict() + getAoiName();
    }

    public static boolean isLocationChanged() {
        return locationChanged;
    }

    public static void setMarketChanged(boolean changed) {
        locationChanged = changed;
    }

    public static boolean isAutoLocate() {
        return autoLocate;
    }

    public static void setAutoLocate(boolean auto) {
        autoLocate = auto;
    }

    // ---------------------------- flags ----------------------------

    public static void setRequesting(boolean requesting) {
        // One of several names for clickLocked: true while a request is out, cleared by the reply
        // or by BaseActivity.onResume.
        clickLocked = requesting;
    }

    public static boolean isClickLocked() {
        return clickLocked;
    }

    public static void setClickLocked(boolean locked) {
        clickLocked = locked;
    }

    /**
     * isFlagN, isNavigating, isOpeningDetail and isDeleting all read the same clickLocked, so a
     * lock set under any name blocks taps checked under every other.
     */
    public static boolean isFlagN() {
        return clickLocked;
    }

    public static void setFlagN(boolean locked) {
        clickLocked = locked;
    }

    public static boolean isNavigating() {
        return clickLocked;
    }

    public static void setNavigating(boolean locked) {
        clickLocked = locked;
    }

    public static boolean isOpeningDetail() {
        return clickLocked;
    }

    public static void setOpeningDetail(boolean locked) {
        clickLocked = locked;
    }

    public static boolean isDeleting() {
        return clickLocked;
    }

    public static void setDeleting(boolean locked) {
        clickLocked = locked;
    }

    public static boolean isSubmitting() {
        return submitting;
    }

    public static void setSubmitting(boolean value) {
        submitting = value;
    }

    public static boolean isCartLoaded() {
        return cartLoaded;
    }

    public static void setCartLoaded(boolean loaded) {
        cartLoaded = loaded;
    }

    public static boolean needShowMarketDialog() {
        return showMarketDialog;
    }

    public static void setNeedShowMarketDialog(boolean show) {
        showMarketDialog = show;
    }

    public static boolean shouldShowAddressPopup() {
        return showAddressPopup;
    }

    public static void setShowAddressPopup(boolean show) {
        showAddressPopup = show;
    }

    public static void setShopSelected(boolean selected) {
        shopSelected = selected;
    }

    public static void setRefreshInterval(Integer interval) {
        // A null interval is stored as 0 instead of being unboxed, which would throw.
        refreshInterval = interval == null ? 0 : interval;
    }

    public static void setFlagJ(boolean flag) {
        flagJ = flag;
    }

    public static void setFlagM(boolean flag) {
        flagM = flag;
    }

    public static void setFlagP(boolean flag) {
        flagP = flag;
    }

    public static boolean isFlagQ() {
        return flagQ;
    }

    public static void setFlagQ(boolean flag) {
        flagQ = flag;
    }

    // ---------------------------- goods and cart ----------------------------

    public static Goods parseGoods(JsonObject obj) {
        // All parsing happens in the Goods constructor.
        return new Goods(obj);
    }

    public static List<Goods> getCartGoods() {
        return cartGoods;
    }

    public static boolean hasCartGoods() {
        // True as soon as the live list from getCartGoods holds any item.
        return !cartGoods.isEmpty();
    }

    // ---------------------------- pages ----------------------------

    public static void openWebUrl(Context context, String url, boolean fromSplash) {
        // Opens the "/app/web" route with the url and isFromSplash extras; the target page reads
        // them under these names.
        ARouter.getInstance().build("/app/web").withString("url", url)
                .withBoolean("isFromSplash", fromSplash).navigation(context);
    }

    public static void openWebPage(Context context, String url, boolean fromSplash) {
        openWebUrl(context, url, fromSplash);
    }

    public static void openGoodsDetail(Context context, Goods goods, boolean fromSplash) {
        // The detail route gets only the shop and SPU ids of the goods, not the object itself.
        ARouter.getInstance().build("/app/goodDetail").withInt("shopId", goods.getShopId())
                .withInt("spuId", goods.getSpuId()).withBoolean("isFromSplash", fromSplash)
                .navigation(context);
    }

    /**
     * A tap on the n-th image of the container opens the picture viewer at the n-th image of the
     * comment.
     */
    public static void bindImageClicks(ViewGroup container, CommentItem comment) {
        // One Bundle is built and shared by every listener, since all of them carry the same
        // comment.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("commentItem", comment);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Takes a final copy on each pass because the listener cannot capture the changing
            // loop variable; the third child, for example, opens the viewer at index 2.
            final int index = i;
            container.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/app/picture_viewer").withInt("index", index)
                            .withBundle("obj", bundle).navigation(v.getContext());
                }
            });
        }
    }

    /**
     * http and https addresses may be loaded, played or shared.
     */
    public static boolean isAllowedUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    /**
     * An app route such as "/app/goodDetail?..." rather than a web address.
     */
    public static boolean isRouteUrl(String url) {
        // Case-sensitive prefix test; null is never a route.
        return url != null && url.startsWith(AppConstants.APP_PATH_PREFIX);
    }

    public static boolean isAppUrl(String url) {
        return isRouteUrl(url);
    }

    // ---------------------------- helpers ----------------------------

    public static int dpToPx(float dp) {
        // Adds 0.5 before the cast to round to the nearest pixel: 70 dp at density 2.75 gives
        // 192.5 + 0.5 = 193.
        return (int) (dp * BuyerApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppConfig.getScreenWidth();
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss.S" cut to its first 19 characters.
     */
    public static String formatNumber(String time) {
        // Null and strings of 19 characters or fewer come back unchanged; the 21-character form
        // with one fraction digit loses its last two characters.
        return time != null && time.length() > 19 ? time.substring(0, 19) : time;
    }

    /**
     * Measures the picture cache in the background; the listener (may be null) gets the CacheSize.
     */
    public static void calculateCacheSize(JobListener listener) {
        new PresenterHolder(listener).postInThread(new CacheSize(), 0);
    }
}
