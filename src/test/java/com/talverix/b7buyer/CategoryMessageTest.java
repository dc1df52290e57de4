/*
 * Robolectric tests of MainActivity's category and message tabs, and of the page-exit reports the
 * main screen sends. startMain is also used by CartTest. It gives each test a fresh server, no
 * saved address and market 1, and empties the started-Activity queue so next() only sees starts
 * caused by the test. Tabs are opened by clicking their bottom buttons and found by fragment tag.
 * Navigation is checked through the Intent each tap starts, without following into the new screen.
 */
package com.talverix.b7buyer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.view.CouponActivity;
import com.talverix.b7buyer.view.GoodsActivity;
import com.talverix.b7buyer.view.GoodsDetailInfoActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.OrderDetailActivity;
import com.talverix.b7buyer.view.WebActivity;
import com.talverix.b7core.json.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.find;
import static com.talverix.b7buyer.host.AppHost.next;
import static com.talverix.b7buyer.host.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category tab and the message tab, from MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryMessageTest {
    private MainActivity main;

    /** A fresh server and the main screen, with market 1 as the buyer's market. */
    static MainActivity startMain() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        // Cleared before the screen starts, so the home tab does not begin with an address saved
        // earlier.
        AppSession.clearAddress();
        MainActivity main = AppHost.start(MainActivity.class, new Intent(AppHost.app(), MainActivity.class));
        AppSession.setMarketIid(1);   // no location here, so the home tab left none
        // Drops the Activities started while the main screen came up.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        return main;
    }

    @Before
    public void setUp() throws Exception {
        main = startMain();
    }

    /**
     * Clicks a bottom button, then settles so the tab's fragment is attached and loaded before its
     * view is fetched by tag.
     */
    private View tab(int buttonId, String tag) {
        main.findViewById(buttonId).performClick();
        AppHost.settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * The first group and its first class show by default. Choosing 根茎 swaps 菜心 for 土豆, and
     * choosing the 肉禽 group shows its goods. A goods row starts GoodsActivity with its spu id and
     * name, and a goods-group event is logged.
     */
    @Test
    public void browseCategoryAndOpenGoodsGroup() {
        View page = tab(R.id.btn_catalog, "category");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("蔬菜", "肉禽", "叶菜", "根茎", "菜心")));
        assertFalse(texts.contains("土豆"));

        find(page, "根茎").performClick();
        AppHost.settle();
        texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("土豆") && !texts.contains("菜心"));

        // The group list is driven through performItemClick at the row's real position, so the
        // ListView's item listener runs rather than a click on the row view.
        android.widget.ListView groups = (android.widget.ListView) page.findViewById(R.id.lv_first_category);
        View meat = row(page, "肉禽");
        groups.performItemClick(meat, groups.getPositionForView(meat), 0);
        AppHost.settle();
        assertTrue(AppHost.texts(main).contains("五花肉"));

        row(page, "排骨").performClick();
        Intent group = next();
        assertEquals(GoodsActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(2002, group.getIntExtra("mGoodsSpuIid", 0));
        assertEquals("排骨", group.getStringExtra("mGoodsName"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").toString().contains("goods_group_show"));
    }

    @Test
    public void classChosenOnHomeIsRestored() {
        // A class set on the main screen before the tab opens is shown in place of the default
        // class, so only that class's goods appear. The search bar starts a search with mFlag
        // "goods".
        main.setCategoryIndex(103002);
        View page = tab(R.id.btn_catalog, "category");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.contains("基围虾") && !texts.contains("鲈鱼") && !texts.contains("菜心"));

        page.findViewById(R.id.rl_search).performClick();
        Intent search = next();
        assertEquals("goods", search.getStringExtra("mFlag"));
    }

    /** The messages of this buyer, as the tab loads them. */
    private JsonArray messages() {
        return AppHost.call(cb -> new BuyerApi().getAppMessageList(main, cb)).getJsonArray("data");
    }

    @Test
    public void eachMessageOpensItsTargetAndIsMarkedRead() {
        AppHost.login(main, "13800000001");
        JsonArray cart = new JsonArray();
        // addCart's reply data is the new cart id, which payAfter takes inside a JSON array.
        cart.add(AppHost.call(cb -> new BuyerApi().addCart(main, 102, 102016, 2, cb)).getInt("data"));
        String sid = AppHost.call(cb -> new BuyerApi().payAfter(main, 1, cart, 0, LocalDate.now().plusDays(1).toString(),
                0, 1, "-1", "", cb)).getString("order_sid");
        StubServer.markPaid(sid);   // the buyer's order is paid: the server tells the buyer
        View page = tab(R.id.btn_msg, "message");
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("平台公告", "新品上架", "优惠活动", "订单消息")));

        row(page, "新品上架").performClick();
        Intent goods = next();
        assertEquals(GoodsDetailInfoActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(102, goods.getIntExtra("shopId", 0));
        assertEquals(2005, goods.getIntExtra("spuId", 0));

        row(page, "平台公告").performClick();
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("h5/notice.html?"));

        row(page, "优惠活动").performClick();
        assertEquals(CouponActivity.class.getName(), next().getComponent().getClassName());

        row(page, "订单消息").performClick();
        Intent order = next();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(sid, order.getStringExtra("mOrderSid"));

        ((RecyclerView) page.findViewById(R.id.swipe_target)).scrollToPosition(4);
        AppHost.settle();
        View service = row(page, "在线客服");
        service.performClick();
        // The badge is hidden by the tap itself, before settle runs any request.
        assertEquals(View.INVISIBLE, service.findViewById(R.id.tv_msg_count).getVisibility());
        AppHost.settle();

        JsonArray read = messages();
        for (int i = 0; i < read.size(); i++) {
            assertEquals(0, read.getJsonObject(i).getInt("badge_2_value"));
        }

        // Another buyer has its own messages, unread, and no order message of the first buyer.
        AppHost.login(main, "13900000010");
        JsonArray other = messages();
        assertEquals(4, other.size());
        for (int i = 0; i < other.size(); i++) {
            assertEquals(1, other.getJsonObject(i).getInt("badge_2_value"));
        }
    }

    /** The exit reports (退出页面) that reached the stand-in. */
    private static List<String> exits() {
        List<String> out = new ArrayList<>();
        // Keeps only log lines ending in the exit marker, in the order the server received them.
        for (String log : StubServer.logs()) if (log.endsWith("退出页面")) out.add(log);
        return out;
    }

    // A page opened over the main screen: only the tab shown reports leaving, and once.
    @Test
    public void onlyTheShownTabReportsLeavingOnce() {
        // controllers.get(0) is taken as the main screen's controller. The first pause reports the
        // home tab only. After resume and a switch to messages, the next pause gives three reports
        // in all. The second home report comes from leaving home for the message tab, and the
        // messages report from the pause.
        AppHost.controllers.get(0).pause();
        AppHost.settle();
        assertEquals(Arrays.asList("首页 退出页面"), exits());
        AppHost.controllers.get(0).resume();
        tab(R.id.btn_msg, "message");
        AppHost.controllers.get(0).pause();
        AppHost.settle();
        assertEquals(Arrays.asList("首页 退出页面", "首页 退出页面", "消息页 退出页面"), exits());
    }

    // Logged out: a tap on a message opens it, with no error, and back on the tab its badge is gone.
    @Test
    public void aVisitorsTapOpensTheMessageAndClearsItsBadge() {
        // Logged out, the tap still starts WebActivity and shows no toast, since the toast count
        // is unchanged. After the main screen is paused and resumed, the row's badge is INVISIBLE.
        View page = tab(R.id.btn_msg, "message");
        int toasts = ShadowToast.shownToastCount();
        row(page, "平台公告").performClick();
        AppHost.settle();
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(toasts, ShadowToast.shownToastCount());
        AppHost.controllers.get(0).pause().resume();
        AppHost.settle();
        assertEquals(View.INVISIBLE, row(page, "平台公告").findViewById(R.id.tv_msg_count).getVisibility());
    }
}
