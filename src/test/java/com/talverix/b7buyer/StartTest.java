/*
 * Robolectric tests of where the app goes at start-up and what the main screen does once it is
 * reached. launch() starts WelcomeActivity the way the launcher does and returns the screen it
 * forwards to. Which screen that is depends on state that outlives a launch: the first_in
 * preference, the market id in AppSession, and whether a start-up image file exists on external
 * storage. Every test begins with AppHost's stub server running and permissions granted. The
 * denied-permission test is the one place that undoes the grant.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.util.AppConstants;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.SplashActivity;
import com.talverix.b7buyer.view.WelcomeActivity;
import com.talverix.b7buyer.view.WelcomeGuideActivity;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any screen starts, because WelcomeActivity and the
        // screens after it make requests as soon as they open.
        AppHost.startServer();
        // With permissions granted, WelcomeActivity moves on instead of stopping at the help
        // dialog that deniedPermissionsShowTheHelpDialogAndStartNothing expects.
        AppHost.grantPermissions();
    }

    /** Starts the launcher as the system does and follows the screen it opens. */
    private Activity launch() throws Exception {
        // Clears starts that are still queued, so follow() returns the screen this launch opened
        // rather than one from an earlier launch in the same test. The first test launches three
        // times.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Runs timed work up to two seconds ahead so WelcomeActivity's delayed forward can fire;
        // the plain settle() that follows runs whatever that forward posted.
        AppHost.settle(Duration.ofSeconds(2));
        AppHost.settle();
        return AppHost.follow();
    }

    /**
     * Makes the next launch behave like a repeat run by clearing first_in and choosing a market.
     * The tests use market 0 when they want MainActivity with no image, and market 1 together with
     * splash(), which writes b7buyer/1.png.
     */
    private void laterRun(int market) {
        AppSession.putPrefBoolean(AppHost.app().getString(R.string.first_in), false);
        AppSession.setMarketIid(market);
    }

    @Test
    public void launchGoesToGuideFirstThenMainThenSplashWithTheDownloadedImage() throws Exception {
        // The three launches share one session. The first finds a fresh run and opens the guide.
        // With market 1 set, the second opens MainActivity and the image download happens. The
        // third finds the file and opens the splash screen.
        assertTrue(launch() instanceof WelcomeGuideActivity);
        AppSession.setMarketIid(1);
        assertTrue(launch() instanceof MainActivity);
        File image = new File(Environment.getExternalStorageDirectory(), "b7buyer/1.png");
        // Gives up after at most 30 settle rounds and stops early once the file has bytes. If the
        // download never finishes, the assert below fails rather than the test hanging.
        for (int i = 0; i < 30 && image.length() == 0; i++) {
            AppHost.settle(); // the download runs in the background
        }
        assertTrue(image.length() > 0);
        assertTrue(launch() instanceof SplashActivity);
    }

    @Test
    public void guideEnterGoesToLoginTheFirstTime() throws Exception {
        WelcomeGuideActivity guide = (WelcomeGuideActivity) launch();
        guide.enterButton.performClick();
        AppHost.settle();
        Activity next = AppHost.follow();
        assertTrue(next instanceof LoginActivity);
        // The guide passes isFromWelcome to the login screen and finishes itself, so pressing back
        // from login does not return to the guide.
        assertTrue(next.getIntent().getBooleanExtra("isFromWelcome", false));
        assertTrue(guide.isFinishing());
    }

    // Offline, the guide's enter button tries once and retries three times, then asks to retry.
    @Test
    public void offlineGuideEnterRetriesThreeTimesThenAsks() throws Exception {
        WelcomeGuideActivity guide = (WelcomeGuideActivity) launch();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored before the retry. A null active
        // network makes the app see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The baseline count covers toasts already shown, so the assert counts only what this
        // click adds.
        int toasts = ShadowToast.shownToastCount();
        guide.enterButton.performClick();
        AppHost.settle();
        assertEquals(toasts + 4, ShadowToast.shownToastCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // rl_enter is the dialog's retry control. With the network back, this retry reaches the
        // login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        AppHost.settle();
        assertTrue(AppHost.follow() instanceof LoginActivity);
    }

    /** A later launch after an earlier one left the start-up image in the app's folder. */
    private Activity splash() throws Exception {
        laterRun(1);
        File image = new File(Environment.getExternalStorageDirectory(), "b7buyer/1.png");
        // FileOutputStream cannot create the file if the b7buyer folder is missing, so the folder
        // is made first.
        image.getParentFile().mkdirs();
        // Leaves a zero-length file. The splash test passes with it, so for this choice the image
        // is looked for but its bytes are not.
        new FileOutputStream(image).close();
        return launch();
    }

    @Test
    public void splashCountsDownAndSkipOpensMain() throws Exception {
        Activity splash = splash();
        // The countdown label is a number of seconds followed by "s 跳过". contains() matches
        // whatever count is showing.
        assertTrue(AppHost.texts(splash).toString().contains("s 跳过"));
        splash.findViewById(R.id.tv_jump).performClick();
        assertTrue(AppHost.follow() instanceof MainActivity);
    }

    @Test
    public void splashTapOpensTheGoodsItNames() throws Exception {
        splash().findViewById(R.id.iv_splash).performClick();
        Activity goods = AppHost.follow();
        // The test checks only the extras on the started screen, not its class. spuId and
        // isFromSplash tell that screen which goods to show and that the splash opened it.
        assertEquals(1001, goods.getIntent().getIntExtra("spuId", 0));
        assertTrue(goods.getIntent().getBooleanExtra("isFromSplash", false));
    }

    @Test
    public void deniedPermissionsShowTheHelpDialogAndStartNothing() throws Exception {
        shadowOf(AppHost.app()).denyPermissions(AppConstants.STORAGE_AND_LOCATION_PERMISSIONS);
        // Robolectric shows no system permission prompt, so the result is delivered by calling
        // onRequestPermissionsResult directly. Each -1 is PackageManager.PERMISSION_DENIED.
        WelcomeActivity welcome = AppHost.start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        welcome.onRequestPermissionsResult(0, AppConstants.STORAGE_AND_LOCATION_PERMISSIONS, new int[]{-1, -1, -1, -1});
        AppHost.settle(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A null follow() means nothing was started after the denial.
        assertNull(AppHost.follow());
    }

    @Test
    public void tabsSwitchFragmentsAndBackReturnsHome() throws Exception {
        laterRun(0);
        MainActivity main = (MainActivity) launch();
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("首页", "分类", "消息", "购物车", "我的")));
        main.findViewById(R.id.btn_catalog).performClick();
        AppHost.settle();
        // Each tab shows its own fragment, found by tag, and hides the others. Back from another
        // tab returns to home instead of leaving the activity.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("category").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        main.findViewById(R.id.btn_mine).performClick();
        AppHost.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("myprofile").isVisible());
        main.onBackPressed();
        AppHost.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void badgeShowsCartAmountAfterACartAdd() throws Exception {
        laterRun(0);
        MainActivity main = (MainActivity) launch();
        // Logging in first lets the cart add below count for this buyer.
        AppHost.login(main, "13800000001");
        AppSession.setMarketIid(1);
        // The callbacks do nothing. The result is checked through the badge on the Mine tab, which
        // reads 3, the quantity passed here.
        new BuyerApi().addCart(main, 101, 101001, 3, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject result) {
            }

            @Override
            public void onFailure(JsonObject result) {
            }
        });
        AppHost.settle();
        main.findViewById(R.id.btn_mine).performClick();
        AppHost.settle();
        TextView badge = main.findViewById(R.id.tv_cart_count);
        assertEquals("3", badge.getText().toString());
        assertTrue(badge.isShown());
        // icon_dot is shown together with the count.
        assertTrue(main.findViewById(R.id.icon_dot).isShown());
    }
}
