/*
 * Robolectric tests that drive the buyer app's account screens against a stub server and check
 * both what the UI shows and what the server then reports. setUp starts the server and grants
 * permissions before each test. Screens are opened through ARouter and followed with AppHost, and
 * each action is followed by a settle call before its effects are checked. The static helpers log
 * in the seed buyer, drain started intents and read the buyer back from the server, and later
 * tests build on them.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.BuyerNameEditActivity;
import com.talverix.b7buyer.view.FeedbackActivity;
import com.talverix.b7buyer.view.HelpCenterActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.MineFragment;
import com.talverix.b7buyer.view.RegisterAddressActivity;
import com.talverix.b7buyer.view.SettingActivity;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: login and first address, the Mine tab, avatar, buyer name, settings,
 * feedback and help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    /**
     * Mobile that loggedIn signs in; tests that use it expect the server to already know this
     * buyer with a name and a balance.
     */
    static final String SEED = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
    }

    /** Opens a route as the app does and starts the screen it asks for. */
    static Activity open(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        return AppHost.follow();
    }

    /** The class names of the screens asked for since the last call. */
    static List<String> started() {
        List<String> out = new ArrayList<>();
        // Drains the queue: each getNextStartedActivity call removes one intent, so calling
        // started() twice in a row gives an empty list the second time.
        for (Intent i; (i = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            // Entries read like ".view.FeedbackActivity null" for a screen without a url extra, or
            // the bare action for an intent that names no component, such as a pick.
            out.add(i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName() + " " + i.getStringExtra("url"));
        }
        return out;
    }

    /** The buyer as the server sees this app's session. */
    static JsonObject serverBuyer() {
        // A one-slot array, because the anonymous callback can only write through a captured final
        // reference.
        final JsonObject[] out = new JsonObject[1];
        new BuyerApi().getBuyerInfo(Robolectric.buildActivity(Activity.class).setup().get(), new ResponseCallback() {
            public void onSuccess(JsonObject r) {
                out[0] = r.getJsonObject("data");
            }

            public void onFailure(JsonObject r) {
            }
        });
        // Lets the request finish before the slot is read; if the server fails the call, onFailure
        // leaves it null.
        AppHost.settle();
        return out[0];
    }

    /** A screen for requests made outside the app's screens, with the seed buyer logged in. */
    static Activity loggedIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Logs in on a bare Activity, so screens opened afterwards find the seed buyer's session.
        AppHost.login(host, SEED);
        return host;
    }

    /** Asks for a code for the mobile on the login page, types it and logs in. */
    static void logInWithCode(LoginActivity login, String mobile) {
        login.mobileEdit.setText(mobile);
        login.getCodeLayout.performClick();
        AppHost.settle();
        // StubServer keeps the code it issued for this mobile, so the test types the real code.
        login.codeEdit.setText(StubServer.lastCode(mobile));
        login.loginButton.performClick();
        AppHost.settle();
    }

    /** The home tab's timers keep running: wait only for what is due. */
    static void settle() {
        AppHost.settleDue(Duration.ofSeconds(1));
    }

    /** The main screen with a logged-in seed buyer, switched to the Mine tab. */
    static MineFragment mineTab() {
        loggedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(AppHost.app(), MainActivity.class)).setup().get();
        settle();
        // Switches tabs by clicking the Mine button, as a user would, and does not create
        // MineFragment directly.
        main.findViewById(R.id.btn_mine).performClick();
        settle();
        // Discards intents started during setup, so each test checks only the screens its own
        // clicks open.
        started();
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("myprofile");
    }

    @Test
    public void newUserLogsInWithCodeAddsFirstAddressAndReachesMain() throws Exception {
        String mobile = "13900000077";
        // With isNeedJumpAddress set, login goes on to the address form, which the next follow
        // picks up.
        ARouter.getInstance().build("/app/regist").withBoolean("isNeedJumpAddress", true).navigation();
        LoginActivity login = (LoginActivity) AppHost.follow();
        logInWithCode(login, mobile);

        RegisterAddressActivity address = (RegisterAddressActivity) AppHost.follow();
        assertEquals(mobile, address.mobileEdit.getText().toString());
        address.addressLayout.performClick();
        Activity map = AppHost.follow();
        ((EditText) map.findViewById(R.id.et_search)).setText("天河城");
        AppHost.settle();
        ((RecyclerView) map.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle();
        // Robolectric does not pass results between activities by itself, so the map's result code
        // and intent are handed to the address screen explicitly.
        shadowOf(address).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppHost.settle();
        address.nameEdit.setText("张三");
        address.detailEdit.setText("2栋301");
        // The form reads top to bottom before 去购物; the default box shows the address's flag and a touch turns both.
        assertTrue(address.defaultAddressLayout.getTop() > address.detailEdit.getTop() && address.submitButton.getTop() > address.defaultAddressLayout.getTop());
        // The box starts ticked; each touch must flip both the box and the address's isDefault,
        // off and then back on.
        assertTrue(address.defaultAddressCheck.isChecked());
        AppHost.touch(address.defaultAddressCheck);
        assertFalse(address.defaultAddressCheck.isChecked() || address.getShippingAddress().isDefault());
        AppHost.touch(address.defaultAddressCheck);
        assertTrue(address.getShippingAddress().isDefault());
        address.submitButton.performClick();
        AppHost.settle();

        // After submit, the next started screen is MainActivity and the address form finishes
        // itself.
        assertEquals(MainActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(address.isFinishing());
        assertEquals(mobile, serverBuyer().getString("mobile"));
        assertEquals("张三", AppSession.getCurrentAddress().getName());
        assertEquals(1, AppSession.getMarketIid());
    }

    @Test
    public void mineShowsTheBuyerAndOpensEachEntry() throws Exception {
        MineFragment mine = mineTab();
        assertEquals("老王", mine.nameText.getText().toString());
        assertTrue(AppHost.texts(mine.getActivity()).contains("¥200.00"));

        // Listed in the order of the expected list below, which lines up with this array one to
        // one.
        View[] entries = {mine.nameText, mine.settingsView, mine.addressLayout, mine.orderListLayout, mine.collectLayout,
                mine.walletLayout, mine.couponLayout, mine.integralLayout, mine.feedbackLayout, mine.serviceLayout,
                mine.shareLayout, mine.jobsLayout, mine.friendCircleLayout, mine.qrView};
        List<String> opened = new ArrayList<>();
        for (View v : entries) {
            v.performClick();
            settle();
            opened.addAll(started());
        }
        // Entries that open the web screen carry their page in the url extra; the rest show null.
        String web = ".view.WebActivity ";
        assertEquals(Arrays.asList(".view.BuyerNameEditActivity null", ".view.SettingActivity null",
                ".view.AddressActivity null", ".view.OrderListActivity null", ".view.MyCollectActivity null",
                ".view.MoneyBurseActivity null", ".view.CouponActivity null", ".view.ScoreActivity null",
                ".view.FeedbackActivity null", web + AppConfig.SERVICE_DOC_URL, web + AppConfig.SHARE_URL,
                web + AppConfig.JOB_LIST_URL, web + AppConfig.FRIENDS_URL, web + AppConfig.BUYER_QRCODE_URL), opened);
    }

    @Test
    public void avatarFromGalleryIsUploaded() throws Exception {
        MineFragment mine = mineTab();
        mine.avatarImage.performClick();
        Intent pick = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Writes a real 600×500 JPEG to the cache dir so the upload has a file to read.
        File photo = new File(AppHost.app().getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returning the file's URI as the pick result starts the upload without a gallery app.
        shadowOf(mine.getActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(serverBuyer().getString("image_url").startsWith("photo/head-"));
    }

    @Test
    public void buyerNameIsChangedOnTheServer() throws Exception {
        loggedIn();
        BuyerNameEditActivity edit = (BuyerNameEditActivity) open("/app/buyerNameEdit");
        assertEquals("老王", edit.nameEdit.getText().toString());
        // The title view is the save control: it is disabled before editing and clicked after.
        assertFalse(edit.titleView.isEnabled());
        edit.nameEdit.setText("王小二");
        edit.titleView.performClick();
        AppHost.settle();

        assertTrue(edit.isFinishing());
        assertEquals("王小二", serverBuyer().getString("buyer_name"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        loggedIn();
        SettingActivity setting = (SettingActivity) open("/app/setting");
        assertEquals("退出登录", setting.logoutButton.getText().toString());
        setting.logoutButton.performClick();
        AppHost.settle();

        Intent main = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isLoginOut", false));
        assertFalse(AppSession.isLoggedIn());
        // getString gives "" for a missing or null key, so this holds whether the server leaves
        // mobile out or nulls it once the session ends.
        assertEquals("", serverBuyer().getString("mobile"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        FeedbackActivity feedback = (FeedbackActivity) open("/app/feedback");
        // Send stays disabled until there is text to send.
        assertFalse(feedback.sendButton.isEnabled());
        feedback.contentEdit.setText("配送很快");
        assertTrue(feedback.sendButton.isEnabled());
        feedback.sendButton.performClick();
        AppHost.settle();

        assertEquals("配送很快", StubServer.lastFeedback());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void helpCenterOpensItsTopics() throws Exception {
        HelpCenterActivity help = (HelpCenterActivity) open("/app/help");
        RecyclerView list = help.findViewById(R.id.rlv_help_center);
        assertEquals(6, list.getAdapter().getItemCount());
        // Position 2 is the third topic; its title is read before the click and must reappear on
        // the detail screen.
        View topic = list.findViewHolderForAdapterPosition(2).itemView;
        String title = ((TextView) topic.findViewById(R.id.tv_item_name)).getText().toString();
        topic.performClick();
        Activity detail = AppHost.follow();
        assertEquals(".view.HelpDetailActivity", detail.getComponentName().getShortClassName());
        assertTrue(AppHost.texts(detail).contains(title));
    }

    // Rules: a buyer who already has addresses keeps all of them in the session after logging in.
    @Test
    public void returningBuyerKeepsEveryAddressAfterLogin() throws Exception {
        String mobile = "13900000066";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHost.login(host, mobile);
        for (String name : new String[]{"张三", "李四"}) {
            // Two addresses are created through the API under a separate login, so the buyer
            // already has them when logging in through the screen.
            AppHost.call(cb -> new BuyerApi().addAddress(host, name, mobile, "广州市天河区天河路", "天河城", "3栋", 113.326, 23.138, 0, cb));
        }
        LoginActivity login = (LoginActivity) open("/app/regist");
        logInWithCode(login, mobile);
        assertTrue(login.isFinishing());
        assertEquals(2, AppSession.getAddressList().size());
    }

    // Rules: a refused login shows the server's message, not its raw reply; a request the server
    // refuses for a buyer it no longer knows sends the app back to login.
    @Test
    public void failedRepliesShowTheServerMessageAndNoUserGoesToLogin() throws Exception {
        LoginActivity login = (LoginActivity) open("/app/regist");
        login.mobileEdit.setText("13900000088");
        // A typed code and not the one StubServer issued, so login fails with the server's
        // message.
        login.codeEdit.setText("0000");
        login.loginButton.performClick();
        AppHost.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Clears the intents from the refused attempt before the second part.
        started();

        loggedIn();
        BuyerNameEditActivity edit = (BuyerNameEditActivity) open("/app/buyerNameEdit");
        // Drops the session on the server side while the open screen stays, so the next rename is
        // sent for a buyer the server no longer knows.
        new BuyerApi().clearSession(edit, new ResponseCallback() {
            public void onSuccess(JsonObject r) {
            }

            public void onFailure(JsonObject r) {
            }
        });
        AppHost.settle();
        edit.nameEdit.setText("新名字");
        edit.titleView.performClick();
        AppHost.settle();
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The redirect also asks login to go on to the address form.
        assertTrue(next.getBooleanExtra("isNeedJumpAddress", false));
    }

    // Rules: empty input is refused before any request.
    @Test
    public void emptyCodeAndEmptyNameAreRefused() throws Exception {
        LoginActivity login = (LoginActivity) open("/app/regist");
        login.mobileEdit.setText("13900000099");
        // No settle follows: the refusal toast must already be there, before any request.
        login.loginButton.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        loggedIn();
        BuyerNameEditActivity edit = (BuyerNameEditActivity) open("/app/buyerNameEdit");
        // Only spaces, which are refused like an empty name, so the screen stays open.
        edit.nameEdit.setText("  ");
        edit.titleView.performClick();
        AppHost.settle();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.main_name_null), ShadowToast.getTextOfLatestToast());
    }

    // Rules: settings measures and clears the cache in the background, offers no update for the
    // same version, and logged out its button opens login, asking it to go home afterwards.
    @Test
    public void settingsCacheVersionAndLoginWhenLoggedOut() throws Exception {
        SettingActivity setting = (SettingActivity) open("/app/setting");
        // No login runs in this test, so the logout button below acts as the entry to login.
        assertEquals("0KB", setting.cacheText.getText().toString());
        assertEquals("设置", AppHost.texts(setting).get(0));
        AppHost.touch(AppHost.find(setting.getWindow().getDecorView(), "检查更新"));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        AppHost.touch(AppHost.find(setting.getWindow().getDecorView(), "清除缓存"));
        assertEquals("已清除缓存 0KB", ShadowToast.getTextOfLatestToast());
        setting.logoutButton.performClick();
        LoginActivity login = (LoginActivity) AppHost.follow();
        // isNeedJumpHome asks login to go home afterwards, and the settings screen closes itself.
        assertTrue(login.getIntent().getBooleanExtra("isNeedJumpHome", false));
        assertTrue(setting.isFinishing());
    }
}
