/*
 * Exercises the Home tab of MainActivity under Robolectric against a stub server. Each test starts
 * the app through AppHost, feeds it a GPS fix or withholds one, and then checks which market the
 * tab picks and what it shows. It also drives clicks and checks the screens they start. Shared
 * AppSession state is reset in setUp because the location and market live process-wide. Polling
 * helpers advance the app's timers in one-second steps, so the tests never wait on wall-clock
 * time.
 */
package com.talverix.b7buyer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.JsBridge;
import com.talverix.b7buyer.view.AddressActivity;
import com.talverix.b7buyer.view.GoodsDetailInfoActivity;
import com.talverix.b7buyer.view.HomeFragment;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.SearchActivity;
import com.talverix.b7core.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.talverix.b7buyer.host.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab of MainActivity, with the location the host gives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class HomeTest {
    /**
     * Set by start(), and set again when startLoggedIn() restarts the app, so a test should always
     * read it after its last start.
     */
    private MainActivity main;
    private HomeFragment home;
    /**
     * Taken in setUp so that locateAt can enable the GPS provider and push fixes through its
     * shadow.
     */
    private LocationManager lm;

    /**
     * The server is started and permissions are granted before any activity starts, since the
     * first start already asks for location and market data.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        // The process-wide location of an earlier test in this JVM.
        AppSession.setLastLocation(null);
        // Zero marks "no fix yet", which the polling loops in locateAt and awaitLocation test for,
        // so it must be reset with the location.
        AppSession.setLastLocationTime(0);
        lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device is here: AMap asks for a GPS fix (on its own thread) and gets it. */
    private void locateAt(double lng, double lat) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(lng);
        here.setLatitude(lat);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The loop polls at most 60 times and stops early once the app has stored a fix time. A
        // fix is only simulated after the app has registered a GPS request; pushing one earlier
        // would reach no listener.
        for (int i = 0; i < 60 && AppSession.getLastLocationTime() == 0; i++) {
            if (!shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()) {
                // The fix is stamped fresh on every attempt, so each repeat carries the current
                // time rather than the time of the first attempt.
                here.setTime(System.currentTimeMillis());
                shadowOf(lm).simulateLocation(here);
            }
            settle();
        }
        // One more settle lets the market lookup that follows the fix finish before the caller
        // asserts.
        settle();
    }

    /** AMap answers in its own time: wait until it has. */
    private static void awaitLocation() {
        // Twice the budget of locateAt, because here the app must give up on its own rather than
        // receive a fix.
        for (int i = 0; i < 120 && AppSession.getLastLocationTime() == 0; i++) {
            settle();
        }
        settle();
    }

    /** The banner and marquee timers keep running: wait for what is due. */
    private static void settle() {
        AppHost.settleDue(Duration.ofSeconds(1));
    }

    private void start() {
        // The fragment is looked up by its tag "home" right after the start, so the test can reach
        // its public views and adapters directly.
        main = AppHost.start(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        // Clears anything started during launch, so that next() in a test returns only intents
        // caused by that test's clicks.
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    /** The seed buyer logs in and the app starts again: its market comes from the buyer's default address. */
    private void startLoggedIn() {
        start();
        AppHost.login(main, "13800000001");
        // Destroying the first controller before the second start leaves a single live
        // MainActivity. The restart then picks its market from the logged-in buyer's default
        // address.
        AppHost.controllers.get(0).pause().stop().destroy();
        start();
    }

    private boolean shows(String text) {
        return AppHost.texts(main).contains(text);
    }

    private static PopupWindow popup() {
        return shadowOf(AppHost.app()).getLatestPopupWindow();
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches the shown AlertDialog whose title is "版本更新", so other dialogs on screen are
            // skipped; returns null when none is shown.
            if (d instanceof AlertDialog && "版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    // Between two markets the nearest is chosen; the market name switches market, the address line asks for an address.
    @Test
    public void marketFoundFromLocationAndSwitched() {
        start();
        locateAt(113.2945, 23.133);
        // The fix at 113.2945, 23.133 lies nearer market 1 than the other market, so market 1 is
        // chosen.
        assertEquals(1, AppSession.getMarketIid());
        assertEquals("天河生鲜市场", home.marketNameText.getText().toString());

        home.marketNameText.performClick();
        settle();
        ListView markets = popup().getContentView().findViewById(R.id.lv_market);
        assertEquals(2, markets.getCount());
        // Position 1 of the two-row list is the second market, which switches the session to
        // market 2 and reloads the tab with that market's delivery text.
        markets.performItemClick(null, 1, 1);
        settle();
        assertEquals(2, AppSession.getMarketIid());
        assertEquals("越秀菜市场", home.marketNameText.getText().toString());
        assertTrue(shows("满29元免配送费"));

        home.addressText.performClick();
        ShadowActivity.IntentForResult address = shadowOf(main).getNextStartedActivityForResult();
        // The address line starts AddressActivity for a result with request code 3.
        assertEquals(3, address.requestCode);
        assertEquals(AddressActivity.class.getName(), address.intent.getComponent().getClassName());
    }

    // The cart icon asks a logged-out buyer to log in.
    @Test
    public void contentOfTheMarketFillsAndLeadsOn() throws Exception {
        start();
        locateAt(113.2945, 23.133);
        // Market 1 serves two banners and two coupons; the test after this one shows a market with
        // a single banner.
        assertEquals(2, home.getBannerAdapter().getItems().size());
        assertEquals(2, home.getCouponAdapter().getItems().size());
        assertTrue(shows("满39元免配送费") && shows("蔬菜") && shows("菜心"));
        assertNull(updateDialog());
        // The goods icon must show a picture fetched from the server, not only a placeholder.
        assertTrue(AppHost.showsFetchedPicture(home.getView().findViewById(R.id.iv_goods_icon)));

        home.searchIcon.performClick();
        Intent search = next();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("goods", search.getStringExtra("mFlag"));
        TextView goods = home.getView().findViewById(R.id.tv_goods_name);
        ((View) goods.getParent()).performClick();
        Intent detail = next();
        assertEquals(GoodsDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("shopId", 0));
        // With no buyer logged in, the add-to-cart icon leads to LoginActivity instead of the spec
        // popup.
        home.getView().findViewById(R.id.iv_add_car).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        home.classificationGrid.performItemClick(null, 3, 3);   // 帮助: a web page on the server
        assertEquals(AppConfig.getServerUrl() + "h5/help.html", next().getStringExtra("url"));
        // Grid item 0 switches MainActivity to its catalog tab, shown by btn_catalog being
        // selected.
        home.classificationGrid.performItemClick(null, 0, 0);
        settle();
        assertTrue(main.findViewById(R.id.btn_catalog).isSelected());
    }

    // Every market has its banner: a buyer near 番禺 gets that market's home page.
    @Test
    public void aMarketWithOneBannerShowsIt() {
        start();
        // These coordinates are nearest market 3.
        locateAt(113.3842, 22.9376);
        assertEquals(3, AppSession.getMarketIid());
        assertEquals(1, home.getBannerAdapter().getItems().size());
        assertEquals("番禺综合市场", home.marketNameText.getText().toString());
    }

    // A pull reloads the tab and ends, so the next pull reloads again.
    @Test
    public void eachPullReloadsAndEnds() {
        start();
        locateAt(113.2945, 23.133);
        // Two rounds check that refreshing ends each time; a pull left refreshing would block the
        // second round.
        for (int i = 0; i < 2; i++) {
            AppHost.pull(home.swipeLayout);
            assertTrue(home.swipeLayout.isRefreshing());
            settle();
            assertFalse(home.swipeLayout.isRefreshing());
        }
    }

    @Test
    public void couponClaimedFromThePager() {
        startLoggedIn();
        // Claiming the first coupon removes it from the pager, so the count drops from two to one.
        home.couponPager.getChildAt(0).performClick();
        settle();
        assertEquals("领取优惠券成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, home.getCouponAdapter().getItems().size());
    }

    // From a start where the buyer's default address gives the market.
    @Test
    public void goodsQuickAddedToCartAndCounted() {
        startLoggedIn();
        assertEquals(1, AppSession.getMarketIid());
        assertEquals("送至：广州市天河区天河路", home.addressText.getText().toString());
        home.getView().findViewById(R.id.iv_add_car).performClick();
        settle();
        View cart = popup().getContentView();
        ((ViewGroup) cart.findViewById(R.id.ll_spec)).getChildAt(0).performClick();
        cart.findViewById(R.id.btn_add_cart).performClick();
        settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        // The cart badge in MainActivity counts the single item just added.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_cart_count)).getText().toString());
    }

    // No fix (AMap gives up), the page overlays the tab and picks the market.
    @Test
    public void withoutLocationThePageChoosesTheMarket() {
        // The provider is off before the start, so no fix can ever arrive and the app falls back
        // to the web page.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        awaitLocation();
        // Market 0 means none was chosen from location.
        assertEquals(0, AppSession.getMarketIid());
        assertNotNull(home.webView);

        JsBridge page = (JsBridge) shadowOf(home.webView).getJavascriptInterface("myWeb");
        // The page sends an "execute" message whose url names market 2. Handling it removes the
        // overlay, which is why webView becomes null, and loads market 2 as a click in the list
        // would.
        page.postMessage("execute", "{\"id\":1,\"url\":\"http://home/refreshWithMarket?market_iid=2\"}");
        settle();
        assertNull(home.webView);
        assertEquals(2, AppSession.getMarketIid());
        assertEquals("越秀菜市场", home.marketNameText.getText().toString());
        assertTrue(shows("满29元免配送费"));
    }

    @Test
    public void newerVersionIsOfferedAndInstalled() {
        // The stub publishes a newer version. With 1001 as the second value the dialog cannot be
        // cancelled; with 1000 in the next test it can.
        StubServer.publishVersion("1013", 1001);
        start();
        AlertDialog dialog = updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Confirming the update starts a VIEW intent typed as an Android package archive, the
        // installer request.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // The other update flag: an optional update can be put off.
    @Test
    public void optionalUpdateCanBePutOff() {
        StubServer.publishVersion("1013", 1000);
        start();
        AlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // Putting the update off closes the dialog and starts nothing.
        assertNull(next());
    }
}
