/*
 * Drives the shop home screen: it wires the fragment's widgets to listeners, picks a current
 * market from the user's address or location, and then fills the page from a series of model
 * requests. Construction runs the version check and loads the address list. A default address, a
 * location or an address chosen on the address page leads to a nearby-shops request, and its
 * result stores the chosen market id and name in AppSession. Once a non-zero market id is stored,
 * loadHomeContent requests banners, menus, news, ads, header, coupons and hot classes, and each
 * callback fills its own part of the view. AppSession holds the shared state that other screens
 * see: market id and name, address, navigation guard and dialog flags.
 */
package com.talverix.b7buyer.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.talverix.b7buyer.R;
import com.talverix.b7buyer.api.TicketApi;
import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.GoodsClass;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.model.MenuItem;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.HasView;
import com.talverix.b7buyer.util.ItemClickListener;
import com.talverix.b7buyer.view.HomeFragment;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.ui.AddToCartPopup;
import com.talverix.b7buyer.view.ui.XCRoundRectImageView;
import com.talverix.b7core.Logger;
import com.talverix.b7core.StringUtils;
import com.talverix.b7core.UpdateDownloader;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter<HomeFragment, TicketApi> {

    /**
     * Holds the markets from the latest nearby-shops or single-shop response. It is cleared and
     * refilled in place, and this same list instance is passed to the fragment and to AppSession.
     */
    private List<Market> markets;
    /**
     * Backs the classification grid. menuItemClickListener indexes it by grid position, so it must
     * keep the order of the items given to the adapter.
     */
    private List<MenuItem> menuItems;
    /**
     * Holds the GoodsClass rows that applyCoupons builds from the hot-class response and hands to
     * the hot-class adapter.
     */
    private List<GoodsClass> coupons;
    /**
     * The response object of the last goods-spec lookup, whose shop_iid is read by addCartItem. It
     * stays null until a lookup succeeds, and until then buying from the popup does nothing.
     */
    private JsonObject selectedGoodsParams;

    /**
     * Passes the popup's two ints straight on to addCartItem, which treats them as spec id and
     * count.
     */
    private AddToCartPopup.OnBuyListener quantityListener = (specId, attrId) -> addCartItem(specId, attrId);

    private View.OnClickListener searchClickListener = view -> ARouter.getInstance().build("/app/search").withString("mFlag", "goods").navigation();

    /**
     * Hides the address popup on any touch of the list. Returning false leaves the event to the
     * list, so scrolling still works.
     */
    private View.OnTouchListener hideHeaderTouchListener = (view, event) -> {
        getView().setAddressPopupVisibility(View.GONE);
        return false;
    };

    /**
     * Pauses auto-scroll while a finger drags the banner and restarts it on release. Other
     * actions, such as ACTION_DOWN, leave the scroller unchanged, and returning false lets the
     * pager still handle the swipe.
     */
    private View.OnTouchListener bannerTouchListener = (view, event) -> {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                getView().autoScroller.startAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                getView().autoScroller.stopAutoScroll();
                break;
        }
        return false;
    };

    /**
     * Pull-to-refresh goes through reloadAll, which clears the market-dialog flag first, so a
     * manual refresh does not pop up the market chooser from showBanners.
     */
    private OnRefreshListener refreshListener = this::reloadAll;

    /**
     * Switches MainActivity to tab index 1, the same tab that the category jumps below select.
     */
    private View.OnClickListener tabSwitchListener = view -> {
        ((MainActivity) getView().getActivity()).selectTab(1);
    };

    /**
     * Reads the fragment's market list at click time rather than this presenter's field. With no
     * markets it shows a toast; otherwise it opens the chooser with this presenter as the handler.
     */
    private View.OnClickListener marketClickListener = view -> {
        List<Market> markets = getView().getMarkets();
        if (markets == null || markets.size() <= 0) {
            getView().showToast(getView().getString(R.string.main_no_market));
            return;
        }
        getView().showMarketDialog(HomePresenter.this, markets);
    };

    /**
     * The AppSession navigating flag stops a double tap from opening the address page twice.
     * Request code 3 is the one that onActivityResult handles to receive the chosen address.
     */
    private View.OnClickListener addressClickListener = view -> {
        if (!AppSession.isNavigating()) {
            AppSession.setNavigating(true);
            ARouter.getInstance().build("/app/myAddress").navigation(getView().getActivity(), 3);
        }
    };

    /**
     * Uses the same navigating guard as the address click, so only one of these navigations can
     * start while the flag is set.
     */
    private View.OnClickListener shopListClickListener = view -> {
        if (!AppSession.isNavigating()) {
            AppSession.setNavigating(true);
            ARouter.getInstance().build("/app/shoplist").navigation();
        }
    };

    /**
     * Dispatches on the menu item's type: 1 opens its value as a web page, 2 opens that category
     * on tab 1, 3 switches to a promotion market, and any other type shows a placeholder toast.
     * Positions outside menuItems and items with an empty value do nothing.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position >= 0 && position < menuItems.size()) {
                MenuItem menuItem = menuItems.get(position);
                String params = menuItem.getValue();
                if (StringUtils.isEmpty(params)) {
                    return;
                }
                switch (menuItem.getType()) {
                    case 1:
                        AppSession.openWebPage(getView().getActivity(), params, false);
                        break;
                    case 2:
                        ((MainActivity) getView().getActivity()).setCategoryIndex(Integer.valueOf(params));
                        ((MainActivity) getView().getActivity()).selectTab(1);
                        break;
                    case 3:
                        // For types 2 and 3 the value must be a decimal integer, or
                        // Integer.valueOf throws NumberFormatException. For example, value "12"
                        // gives promotionId 12, which is then looked up among the loaded markets.
                        int promotionId = Integer.valueOf(params);
                        List<Market> markets = getView().getMarkets();
                        Market promotionMarket = null;
                        // The linear scan stops at the first market whose iid matches. If none
                        // matches, promotionMarket stays null.
                        for (int i = 0; i < markets.size(); i++)
                            if (markets.get(i).getMarketIid() == promotionId) {
                                promotionMarket = markets.get(i);
                                break;
                            }
                        // No match: the address is cleared and shop 12 is fetched through
                        // selectShop, which replaces the market list with that one shop. A match:
                        // that market becomes current in AppSession and showMessage reloads the
                        // content for it.
                        if (StringUtils.isEmpty(promotionMarket)) {
                            AppSession.clearAddress();
                            getView().setAddress((ShippingAddress) null);
                            selectShop(promotionId);
                        } else {
                            AppSession.setMarketId(promotionMarket.getMarketIid());
                            AppSession.setMarketName(promotionMarket.getName());
                            showMessage(promotionMarket.getName());
                        }
                        break;
                    default:
                        AppUtils.showToast("敬请期待...", 3000);
                }
            }
        }
    };

    /**
     * The lists must exist before the listeners can fire, and the model must be set before
     * reload calls getModel.
     */
    public HomePresenter(HomeFragment view) {
        super(view);
        initLists();
        initModel();
        setListeners();
        // reload starts the version check and the address request. The address callback may then
        // set a default address and start the nearby-shops load.
        reload();
    }

    private void initLists() {
        markets = new ArrayList<>();
        menuItems = new ArrayList<>();
        coupons = new ArrayList<>();
    }

    @Override
    public void onPageResume() {
        // Acts only while the fragment is visible. It has three branches: a changed location with
        // no market picked and a market dialog pending reloads by location; a current address that
        // differs from the fragment's selected address is adopted and reloaded; otherwise the web
        // view and marquee are resumed.
        if (getView().isVisible()) {
            if (!StringUtils.isEmpty(getView().nullView) && getView().nullView.getVisibility() == View.VISIBLE)
                getView().nullView.setVisibility(View.GONE);
            if (AppSession.isLocationChanged() && !getView().marketSelected && AppSession.needShowMarketDialog()) {
                loadByLocation();
            } else if (!AppSession.isSameAddress(AppSession.getCurrentAddress(), getView().selectedAddress)) {
                getView().setAddress(AppSession.getCurrentAddress());
                loadByLocation();
            } else {
                if (getView().webView != null) {
                    getView().webView.onResume();
                    getView().webView.reload();
                }
                if (getView().marqueeView != null)
                    getView().marqueeView.startFlipping();
            }
        }
    }

    @Override
    String pageTitle() {
        return "首页";
    }

    @Override
    String pageSubtitle() {
        return "";
    }

    @Override
    String pageCategory() {
        return "";
    }

    @Override
    public void onFragmentShown(boolean isLazyLoad, boolean isFirst) {
        // Starts the analytics page that onFragmentHidden ends and logs an enter event through the
        // model, before the base class handling runs.
        MobclickAgent.onPageStart("home pager");
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "进入页面");
        super.onFragmentShown(isLazyLoad, isFirst);
    }

    @Override
    public void onFragmentHidden() {
        // Ends the analytics page that onFragmentShown started and logs the leave event.
        MobclickAgent.onPageEnd("home pager");
        getModel().logPageEvent(pageTitle(), pageSubtitle(), pageCategory(), "退出页面");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 comes from addressClickListener. A missing intent, a missing address
        // extra, or an address equal to the current one leaves everything unchanged; otherwise the
        // address is shown and shops near its coordinates are loaded.
        switch (requestCode) {
            case 3:
                if (StringUtils.isEmpty(data))
                    break;
                ShippingAddress address = (ShippingAddress) data.getSerializableExtra("address_item");
                if (StringUtils.isEmpty(address))
                    break;
                if (AppSession.isSameAddress(AppSession.getCurrentAddress(), address))
                    break;
                getView().setAddress(address);
                getView().setAddressText(address.getAddress());
                loadNearbyShops(address.getLongitude(), address.getLatitude());
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        if (!StringUtils.isEmpty(getView().nullView) && getView().nullView.getVisibility() == View.VISIBLE)
            getView().setTipVisibility(View.GONE);
        // The location path runs if any one of the current address, the web view or the selected
        // address is present. Otherwise reloadAll loads content only when a market id is already
        // stored.
        if (!StringUtils.isEmpty(AppSession.getCurrentAddress()) || !StringUtils.isEmpty(getView().webView) || !StringUtils.isEmpty(getView().selectedAddress)) {
            getView().setAddress(AppSession.getCurrentAddress());
            loadByLocation();
        } else {
            reloadAll();
        }
    }

    @Override
    public void initModel() {
        setModel(new TicketApi(getView().getActivity()));
    }

    @Override
    public void setListeners() {
        // The listener lambdas call getView() when an event fires, so they act on whichever view
        // the presenter holds at that moment.
        getView().swipeLayout.setOnRefreshListener(refreshListener);
        getView().addressText.setOnClickListener(addressClickListener);
        getView().marketNameText.setOnClickListener(marketClickListener);
        getView().footerText.setOnClickListener(tabSwitchListener);
        getView().bannerPager.setOnTouchListener(bannerTouchListener);
        getView().searchIcon.setOnClickListener(searchClickListener);
        getView().classificationGrid.setOnItemClickListener(menuItemClickListener);
        getView().listView.setOnTouchListener(hideHeaderTouchListener);
    }

    @Override
    public void reload() {
        // The two requests are independent, and their callbacks may arrive in either order.
        checkVersion();     //检查版本
        loadAddresses();    //加载地址列表
    }

    @Override
    protected void onViewClick2(View view) {
        // This click handler reruns the version and address loading.
        reload();
    }

    //绑定列表项的点击事件
    @Override
    protected void bindItem(Object object, final HasView holder) {
        //绑定热卖分类的更多跳转及商品点击
        if (object instanceof GoodsClass) {
            // A GoodsClass object is paired with a hot-class holder. Its cover jumps to the
            // class's category on tab 1, and a row tap parses the goods at that position from the
            // class's goods array.
            HomeFragment.HotClassViewHolder hotClassHolder = (HomeFragment.HotClassViewHolder) holder;
            final GoodsClass item = (GoodsClass) object;
            final JsonArray goodsArray = item.getGoods();
            final int classSid = item.getClassSid();
            hotClassHolder.coverImage.setOnClickListener(view -> {
                ((MainActivity) getView().getActivity()).setCategoryIndex(Integer.valueOf(classSid));
                ((MainActivity) getView().getActivity()).selectTab(1);
            });
            getView().getHotClassAdapter().getRowAdapter().setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Goods goods = AppSession.parseGoods(goodsArray.getObject(position));
                    AppSession.openGoodsDetail(getView().getActivity(), goods, false);
                }
            });
        }

        // If a coupon holder is bound with something other than a JsonObject, it falls back to an
        // empty JsonObject, so a tap still calls receiveCoupon with it.
        if (holder instanceof HomeFragment.CouponAdapter) {
            JsonObject object_ = new JsonObject();
            if (object instanceof JsonObject) {
                object_ = (JsonObject) object;
            }
            final JsonObject item = object_;
            holder.getView().setOnClickListener(view -> receiveCoupon(item));
        }

        //绑定商品项的点击事件
        if (holder instanceof HomeFragment.GoodsViewHolder) {
            HomeFragment.GoodsViewHolder goodsHolder = (HomeFragment.GoodsViewHolder) holder;
            // The object must be a Goods here, or the cast throws ClassCastException. The cart
            // icon starts a spec lookup for that goods.
            final Goods goods = (Goods) object;
            goodsHolder.addCartIcon.setOnClickListener(view -> loadGoodsSpecs(goods));
        }

        //绑定热卖分类的打开分类列表事件
        if (holder instanceof HomeFragment.MoreViewHolder) {
            HomeFragment.MoreViewHolder moreHolder = (HomeFragment.MoreViewHolder) holder;
            // For the "more" holder, the object is a boxed int, which is used as the category
            // index for tab 1.
            final int position = (int) object;
            moreHolder.itemView.setOnClickListener(view -> {
                ((MainActivity) getView().getActivity()).setCategoryIndex(Integer.valueOf(position));
                ((MainActivity) getView().getActivity()).selectTab(1);
            });
        }

        if (holder instanceof HomeFragment.BannerPagerAdapter) {
            JsonObject object_ = new JsonObject();
            if (object instanceof JsonObject) {
                object_ = (JsonObject) object;
            }
            final JsonObject banner = object_;
            // The banner's fields are read when it is clicked. It navigates only when banner_url
            // is empty or AppSession.isRouteUrl accepts it, and it parses the route field for the
            // target; any other banner_url makes the click do nothing.
            holder.getView().setOnClickListener(view -> {
                String banner_url = banner.getString("banner_url");
                if (StringUtils.isEmpty(banner_url) || AppSession.isRouteUrl(banner_url)) {
                    Uri uri = AppUtils.parseRoute(banner.getString("route"));
                    uri.getQuery();
                    openUri(uri);
                }
            });
        }
    }

    private void loadGoodsSpecs(Goods goods) {
        // Errors are ignored. On a result, the response object is stored before the popup is
        // shown, so a buy from that popup uses the shop of the goods it shows.
        getModel().getGoodsSpecs(goods, new Callback<JsonArray, JsonObject>() {
            @Override public void onError(JsonObject object) { }

            @Override public void onResult(JsonArray descs, JsonObject object) {
                selectedGoodsParams = object;
                getView().showCustomPopup(descs, object, quantityListener);
            }
        });
    }

    private void addCartItem(int specIid, int count) {
        // Any buy before a successful spec lookup returns here without a request.
        if (selectedGoodsParams == null)
            return;
        int shopIid = selectedGoodsParams.getInt("shop_iid");
        // On success it shows a toast, refreshes the activity's badges and closes the popup.
        // Errors are ignored, so the popup stays open.
        getModel().addToCart(shopIid, specIid, count, new Callback<String, String>() {
            @Override public void onError(JsonObject object) { }

            @Override public void onResult(String json, String error) {
                getView().showToast(getView().getString(R.string.add_cart_success));
                ((MainActivity) getView().getActivity()).refreshBadges();
                getView().dismissCustomPopup();
            }
        });
    }

    private void reloadAll() {
        // Clearing the flag first stops showBanners from opening the market chooser during this
        // load.
        AppSession.setNeedShowMarketDialog(false);
        loadHomeContent();
    }

    private void loadByLocation() {
        // The address popup appears once, because its flag is cleared right after it is shown (0
        // is View.VISIBLE).
        if (AppSession.shouldShowAddressPopup()) {
            getView().setAddressPopupVisibility(0);
            AppSession.setShowAddressPopup(false);
        }

        // It prefers the stored lng/lat strings. If either is empty it falls back to the session
        // coordinates, and if either of those is 0 it asks the view for a fresh location instead
        // of loading. For example, lng "" with lat "30.1" skips the first branch, and both strings
        // set, such as "120.2" and "30.1", load at once. The stored strings must parse as doubles,
        // or Double.valueOf throws.
        String lng = AppSession.getString("lng", "");
        String lat = AppSession.getString("lat", "");
        if (!StringUtils.isEmpty(lng) && !StringUtils.isEmpty(lat)) {
            getView().showProgress();
            loadNearbyShops(Double.valueOf(lng), Double.valueOf(lat));
            getView().setAddressText(AppSession.getString("address_desc", ""));
        } else if (AppSession.getLatitude() == 0 || AppSession.getLongitude() == 0) {
            getView().requestLocation();
        } else {
            getView().showProgress();
            loadNearbyShops(AppSession.getLongitude(), AppSession.getLatitude());
            getView().setAddressText(AppSession.getLocationDesc());
        }
    }

    public void selectShop(int shopIid) {
        // Marks a shop as chosen in AppSession before the async shop fetch, whose result goes to
        // applyShop.
        AppSession.setShopSelected(true);
        loadShop(shopIid);
    }

    private void loadShop(int shopIid) {
        // Errors are ignored, so the current market and content stay as they were.
        getModel().getShop(shopIid, new Callback<Market, String>() {
            @Override
            public void onError(JsonObject object) { }

            @Override
            public void onResult(Market result, String interval) {
                applyShop(result);
            }
        });
    }

    /**
     * Replaces the market list with just this market, saves it and its id and name to AppSession,
     * removes the web view and reloads content. Content loads only if the market's iid is
     * non-zero, because of the guard in loadHomeContent.
     */
    private void applyShop(Market market) {
        getView().setContentVisibility(View.VISIBLE);
        markets.clear();
        markets.add(market);
        ((HomeFragment) getView()).setMarkets(markets);
        AppSession.setMarkets(markets);
        AppSession.setMarketChanged(false);
        AppSession.setMarketId(market.getMarketIid());
        AppSession.setMarketName(market.getName());
        getView().removeWebView();
        getView().updateDeliveryInfo(market.getName());
        loadHomeContent();
    }

    /**
     * The caller must have stored the market id first, as the menu's type-3 branch does, since
     * loadHomeContent reads it from AppSession. The given text is only shown as the market name.
     */
    public void showMessage(String infoMessage) {
        getView().showProgress();
        getView().setMarketName(infoMessage);
        getView().setTipVisibility(View.VISIBLE);
        loadHomeContent();
    }

    private void checkVersion() {
        // A failed version request is ignored. A result is handed on to checkUpdate.
        getModel().getLatestVersion(new Callback<String, Integer>() {
            @Override
            public void onError(JsonObject object) { }

            @Override
            public void onResult(String version, Integer versionBuild) {
                checkUpdate(version, versionBuild);
            }
        });
    }

    private void checkUpdate(String version, int build) {
        // Parses the online version string as an integer and offers the update only when it is
        // strictly greater than the fixed local value. For example, "1013" gives 1013 > 1012 and
        // shows the dialog, "1012" does not, and a non-numeric string is only logged.
        try {
            int currentBuild = Integer.valueOf("1012");
            int onlineBuild = Integer.valueOf(version);
            if (onlineBuild > currentBuild)
                showUpdateDialog("android5.apk", version, build);
        } catch (NumberFormatException e) {
            Logger.error(e);
        }
    }

    private void showUpdateDialog(String fileName, String version, int build) {
        // The download starts only when the dialog's button is clicked, using the file name and
        // version captured here.
        getView().showUpdateDialog(build, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UpdateDownloader(getView().getContext()).download(fileName, version);
            }
        });
    }

    private void loadAddresses() {
        // Errors are ignored, so a failed request leaves the address and location state unchanged.
        getModel().getAddressList(new Callback<JsonArray, String>() {
            @Override
            public void onError(JsonObject object) { }

            @Override
            public void onResult(JsonArray list, String total) {
                applyAddresses(list);
            }
        });
    }

    private void applyAddresses(JsonArray addressArray) {
        // With no addresses the session address is cleared and the view refreshes its location.
        // Otherwise each address is parsed and stored as the list in AppSession.
        if (StringUtils.isEmpty(addressArray)) {
            AppSession.clearAddress();
            getView().refreshLocation();
        } else {
            int size = addressArray.size();
            List<ShippingAddress> addressList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ShippingAddress address = AppSession.parseAddress(addressArray.getObject(i));
                addressList.add(address);
                // Every address marked default becomes current and starts its own shop load. If
                // several are marked, the last one processed stays current; if none is, no shop
                // load starts from here.
                if (address.isDefault()) {
                    AppSession.setCurrentAddress(address);
                    getView().setAddress(address);
                    getView().setAddressText(address.getAddress());
                    ((HomeFragment) getView()).progressDialog.show();
                    loadNearbyShops(address.getLongitude(), address.getLatitude());
                }
            }
            AppSession.setAddressList(addressList);
        }
    }

    public void loadNearbyShops(double longitude, double latitude) {
        // Longitude comes first in this call. onError carries the error object here.
        getModel().getNearbyShops(longitude, latitude, new Callback<Integer, JsonArray>() {
            @Override public void onError(JsonObject object) {
                onNearbyError(object);
            }

            // Both branches first hide the progress shown by loadByLocation or the address paths.
            @Override public void onResult(Integer interval, JsonArray shops) {
                applyNearbyShops(interval, shops);
            }
        });
    }

    /**
     * An empty shop list shows the web view and sets market id 0, so loadHomeContent would skip.
     * Otherwise the stored market id is kept if it is in the new list, or else the first shop is
     * chosen.
     */
    private void applyNearbyShops(Integer interval, JsonArray shops) {
        getView().hideProgress();
        AppSession.setRefreshInterval(interval);
        getView().setTipVisibility(View.GONE);
        getView().setContentVisibility(View.VISIBLE);
        markets.clear();
        if (StringUtils.isEmpty(shops)) {
            getView().addWebView();
            AppSession.setMarketId(0);
            AppSession.setMarketChanged(false);
            offset = 0;
            ((MainActivity) getView().getActivity()).refreshBadges();
        } else {
            getView().removeWebView();
            int count = shops.size();
            // For example, stored id 7 with shops [5, 7, 9] gives defaultIndex 1 and the name of
            // shop 7, while stored id 4 falls back to shop 5 and stores id 5. The loop does not
            // break, so a repeated id resolves to its last index.
            int defaultIndex = -1;
            for (int i = 0; i < count; i++) {
                Market shop = AppSession.parseMarket(shops.getObject(i));
                if (shop.getMarketIid() == AppSession.getMarketId()) {
                    defaultIndex = i;
                }
                markets.add(shop);
            }
            String name;
            if (defaultIndex != -1) {
                name = markets.get(defaultIndex).getName();
            } else {
                AppSession.setMarketId(markets.get(0).getMarketIid());
                name = markets.get(0).getName();
            }
            getView().setMarketName(name);
            AppSession.setMarketName(name);
            ((HomeFragment) getView()).setMarkets(markets);
            AppSession.setMarkets(markets);
            AppSession.setMarketChanged(false);
            // Resets the paging offset kept by the base presenter, so the new market's content
            // starts from the beginning.
            offset = 0;
            loadHomeContent();
        }
    }

    private void onNearbyError(JsonObject object) {
        // A failed shop lookup sets market id 0, hides the content and refreshes the badges. An
        // empty error object removes the web view; any other error object shows it.
        getView().hideProgress();
        AppSession.setMarketId(0);
        AppSession.setMarketChanged(false);
        ((MainActivity) getView().getActivity()).refreshBadges();
        offset = 0;
        getView().setContentVisibility(View.INVISIBLE);
        getView().setTipVisibility(View.GONE);
        if (StringUtils.isEmpty(object)) getView().removeWebView();
        else getView().addWebView();
    }

    private void loadHomeContent() {
        // Market id 0 means no market is chosen, so no content requests are made. Each loader
        // below is independent, and their callbacks can finish in any order.
        if (AppSession.getMarketId() == 0) return;
        loadBanners();
        loadMenus();
        loadNewsList();
        loadAds();
        loadHeader();
        loadRecommend();
        loadHotClasses();
        ((MainActivity) getView().getActivity()).refreshBadges();
    } // end loadHomeContent

    //加载banner
    private void loadBanners() {
        getModel().getBanners(new Callback<List<JsonObject>, String>() {
            @Override
            public void onError(JsonObject object) {
                // A failed banner request hides the whole banner area.
                getView().setBannerVisibility(View.GONE);
            }

            @Override
            public void onResult(List<JsonObject> banners, String navigators) {
                showBanners(banners);
            }
        });
    }

    private void showBanners(List<JsonObject> banners) {
        ((HomeFragment) getView()).getBannerAdapter().setItems(banners);
        // The market chooser opens at most once per time the flag is set, and only when there is
        // more than one market; clearing the flag keeps later banner loads from reopening it.
        if (AppSession.needShowMarketDialog() && markets.size() > 1) { //如果markets只有一个值,没有必要显示
            ((HomeFragment) getView()).showMarketDialog(this, markets);
            AppSession.setNeedShowMarketDialog(false);
        }
    }

    //加载菜单
    private void loadMenus() {
        getModel().getMenus(new Callback<JsonArray, String>() {
            @Override
            public void onError(JsonObject object) {
                // A failed menu request empties the grid, which also makes every menu click fall
                // outside the range check.
                menuItems.clear();
                getView().getClassificationAdapter().setItems(menuItems);
            }

            @Override
            public void onResult(JsonArray json, String total) {
                applyMenus(json);
            }
        });
    }

    //显示菜单
    private void applyMenus(JsonArray menusArray) {
        // The list is cleared before refilling so it matches what the adapter gets. Each element
        // must be a JsonObject for the cast to succeed.
        menuItems.clear();
        if (!StringUtils.isEmpty(menusArray)) {
            for (int i = 0; i < menusArray.size(); i++) {
                MenuItem menuItem = new MenuItem((JsonObject) menusArray.get(i));
                menuItems.add(menuItem);
            }
        }
        getView().getClassificationAdapter().setItems(menuItems);
    }

    //加载资讯
    private void loadNewsList() {
        getModel().getNews(new Callback<JsonArray, String>() {
            @Override
            public void onError(JsonObject object) {
                getView().setNewsData(new JsonArray());
            }

            @Override
            public void onResult(JsonArray result, String total) {
                applyNewsList(result);
            }
        });
    }

    //显示资讯
    private void applyNewsList(JsonArray jsonList) {
        // The view gets this same list instance before a one-item list has a copy of its item
        // appended, giving the marquee two views. For example, one news item produces two marquee
        // containers.
        getView().setNewsData(jsonList);
        if (jsonList != null && jsonList.size() == 1) {
            jsonList.add(jsonList.getObject(0));
        }

        List<View> views = new ArrayList<>();
        for (int i = 0; i < jsonList.size(); i++) {
            LinearLayout container = getView().createMarqueeItem();
            // Each click listener captures the news item of its own loop step. It navigates
            // through the item's route only when news_url is empty or is a route URL.
            final JsonObject newsItem = jsonList.getObject(i);
            String content = newsItem.getString("content");
            getView().setMarqueeText(content);
            ((HomeFragment) getView()).marqueeItemRoot.setOnClickListener(v -> {
                String news_url = newsItem.getString("news_url");
                if (StringUtils.isEmpty(news_url) || AppSession.isRouteUrl(news_url)) {
                    Uri uri = AppUtils.parseRoute(newsItem.getString("route"));
                    openUri(uri);
                }
            });
            views.add(container);
        }
        ((HomeFragment) getView()).setMarqueeViews(views);
    }

    //加载广告
    private void loadAds() {
        getModel().getAds(new Callback<JsonArray, String>() {
            @Override
            public void onError(JsonObject object) {
                getView().clearAds();
            }

            @Override
            public void onResult(JsonArray result, String total) {
                applyAds(result);
            }
        });
    }

    //显示广告栏位
    private void applyAds(JsonArray jsonArray) {
        // Old ad views are removed before adding one template per entry. An entry with no data
        // array still gets its template, with no images bound.
        getView().clearAds();
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JsonObject json = jsonArray.getObject(i);
            int type = json.getInt(AppConstants.TEMPLET_NO);
            JsonArray ads = json.getArray("data");
            if (ads == null)
                ads = new JsonArray();
            addAdTemplate(ads, type);
        }
    }

    //按模板类型添加广告栏位
    private void addAdTemplate(JsonArray ads, int imageCount) {
        View view = null;
        // The number read from TEMPLET_NO picks one of the four ad layouts.
        switch (imageCount) {
            case 1 :
                view = getView().inflate(R.layout.home_ad_templet_1);
                break;
            case 2 :
                view = getView().inflate(R.layout.home_ad_templet_2);
                break;
            case 3 :
                view = getView().inflate(R.layout.home_ad_templet_3);
                break;
            case 4 :
                view = getView().inflate(R.layout.home_ad_templet_4);
                break;
        }
        bindAdTemplate(view, ads);
    }

    //绑定模板数据
    private void bindAdTemplate(View v, JsonArray ads) {
        // Ad i goes into image slot i, so an entry must not hold more ads than the layout has
        // image slots, or riv[i] throws ArrayIndexOutOfBoundsException.
        XCRoundRectImageView[] riv = getView().findTempletImages(v);
        int size = ads.size();
        for (int i = 0; i < size; i++) {
            JsonObject ad = ads.getObject(i);
            String imageUrl = AppUtils.getImageUrl(ad.getString("image_url"));
            getView().loadTempletImage(imageUrl, i, riv);
            bindAdClick(ad, riv[i]);
        }
        getView().addAdView(v);
    }

    //广告栏位点击事件
    private void bindAdClick(JsonObject ad, XCRoundRectImageView riv) {
        // The route is read when the click is bound, but ad_url is read when the ad is clicked.
        // Navigation happens only when ad_url is empty or is a route URL.
        final String route = ad.getString("route");
        riv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ad_url = ad.getString("ad_url");
                if (StringUtils.isEmpty(ad_url) || AppSession.isRouteUrl(ad_url)) {
                    Uri uri = AppUtils.parseRoute(route);
                    openUri(uri);
                }
            }
        });
    }

    //经过路由器的跳转
    private void openUri(Uri uri) {
        // A null URI is ignored. Every route opened from this page passes isFromSplash false.
        if (uri != null)
            ARouter.getInstance().build(uri).withBoolean("isFromSplash", false).navigation();
    }

    //确定广告跳转动作
    private void onBannerClick(JsonObject banner) {
        // style_tag 0 opens ad_url in the web view if it is present. Tag 1 opens goods detail when
        // both ids are positive, or shop detail when only the shop id is positive. Tag 2 opens the
        // recipe list and tag 3 the shop list, and any other tag does nothing.
        int styleTag = banner.getInt("style_tag");
        int shopIid = banner.getInt("shop_iid");
        int goodsIid = banner.getInt("goods_iid");
        String goodsName = banner.getString("goods_name");
        String adUrl = banner.getString("ad_url");
        switch (styleTag) {
            case 0:
                if (!StringUtils.isEmpty(adUrl))
                    AppSession.openWebPage(getView().getActivity(), adUrl, false);
                break;
            case 1:
                if (shopIid > 0 && goodsIid > 0) {
                    Goods goods = new Goods();
                    goods.setShopIid(shopIid);
                    goods.setGoodsIid(goodsIid);
                    goods.setGoodsName(goodsName);
                    AppSession.openGoodsDetail(getView().getActivity(), goods, false);
                } else if (shopIid > 0 && goodsIid <= 0) {
                    ARouter.getInstance().build("/app/shopDetail").withInt("shopId", shopIid).navigation();
                }
                break;
            case 2:
                ARouter.getInstance().build("/app/recipeList").navigation();
                break;
            case 3:
                ARouter.getInstance().build("/app/shoplist").navigation();
                break;
        }
    }

    //确定跳转动作
    private void onNewsClick(JsonObject news) {
        // news_type 1 opens news_url in the web view, 2 opens the shop when its id is positive, 3
        // opens goods detail when both ids are positive, and 5 opens the recipe list. Types 4 and
        // any others do nothing.
        int newsType = news.getInt("news_type");
        int shopIid = news.getInt("shop_iid");
        int goodsIid = news.getInt("goods_iid");
        String goodsName = news.getString("goods_name");
        String newsUrl = news.getString("news_url");
        switch (newsType) {
            case 1:
                if (!StringUtils.isEmpty(newsUrl))
                    AppSession.openWebPage(getView().getActivity(), newsUrl, false);
                break;
            case 2:
                if (shopIid > 0) ARouter.getInstance().build("/app/shopDetail").withInt("shopId", shopIid).navigation();
                break;
            case 3:
                if (shopIid > 0 && goodsIid > 0) {
                    Goods goods = new Goods();
                    goods.setShopIid(shopIid);
                    goods.setGoodsIid(goodsIid);
                    goods.setGoodsName(goodsName);
                    AppSession.openGoodsDetail(getView().getActivity(), goods, false);
                }
                break;
            case 5:
                ARouter.getInstance().build("/app/recipeList").navigation();
                break;
        }
    }

    //加载默认Header
    private void loadHeader() {
        // Errors are ignored. On a result the tip popup gets the header URL before the top items
        // are saved through the model.
        getModel().getHeader(new Callback<JsonArray, String>() {
            @Override
            public void onError(JsonObject object) {

            }

            @Override
            public void onResult(JsonArray top, String headerUrl) {
                getView().showTipPopup(headerUrl);
                applyHeader(top);
            }
        });
    }

    //显示默认Header
    private void applyHeader(JsonArray top) {
        getModel().saveHeaderItems(top);
    }

    //加载优惠券
    private void loadRecommend() {
        // On success the list is given to both the view and the coupon adapter. On error only the
        // view gets an empty list, so the adapter keeps its previous items.
        getModel().getCoupons(new Callback<List<JsonObject>, String>() {
            @Override
            public void onError(JsonObject object) {
                getView().setCoupons(new ArrayList<>());
            }

            @Override
            public void onResult(List<JsonObject> jsonList, String total) {
                getView().setCoupons(jsonList);
                getView().getCouponAdapter().setItems(jsonList);
            }
        });
    }

    /**
     * 加载热销分类
     */
    private void loadHotClasses() {
        // This is the step that ends the progress started by loadByLocation or showMessage: the
        // error path hides it here, and the success path hides it in applyCoupons. Both paths hide
        // the tip.
        getModel().getHotClasses(new Callback<JsonArray, String>() {
            @Override public void onError(JsonObject object) {
                getView().hideProgress();
                getView().setTipVisibility(View.GONE);
            }

            @Override public void onResult(JsonArray couponList, String total) {
                applyCoupons(couponList);
                getView().setTipVisibility(View.GONE);
            }
        });
    }

    /**
     * The rows are rebuilt from scratch so the hot-class adapter never shows classes from a
     * previous market. An empty response gives an empty list.
     */
    private void applyCoupons(JsonArray couponList) {
        getView().hideProgress();
        coupons.clear();
        if (!StringUtils.isEmpty(couponList)) {
            for (int i = 0; i < couponList.size(); i++) {
                JsonObject couponItem = couponList.getObject(i);
                GoodsClass goodsClass = new GoodsClass(couponItem);
                coupons.add(goodsClass);
            }
        }
        getView().getHotClassAdapter().setHotClassList(coupons);
    }

    //领取优惠券
    private void receiveCoupon(final JsonObject coupon) {
        // Errors are ignored. On success the coupon is removed from the adapter's current items,
        // matched with List.remove, which uses equals, and the trimmed list is set on both the
        // adapter and the view, so each coupon can be received from this list only once.
        int ticketClassIid = coupon.getInt("ticket_class_iid");
        getModel().receiveCoupon(ticketClassIid, new Callback<String, String>() {
            @Override public void onError(JsonObject object) { }

            @Override public void onResult(String code, String total) {
                getView().showToast(getView().getString(R.string.get_coupon_success));
                //首页领取成功后,从优惠券列表中移除他
                List<JsonObject> cou = ((HomeFragment) getView()).getCouponAdapter().getItems();
                cou.remove(coupon);
                ((HomeFragment) getView()).getCouponAdapter().setItems(cou);
                ((HomeFragment) getView()).setCoupons(cou);
            }
        });
    }
}
