/*
 * Robolectric tests of the cart on MainActivity's cart tab, on the /app/shopCart route, and in the
 * add-to-cart popup of a goods group. Each test starts from CategoryMessageTest.startMain, so the
 * server, permissions and market are set up the same way. Where the UI is not under test, the cart
 * is filled through BuyerApi. Totals and buttons are then checked on screen, and the lines the
 * server keeps are read through serverCart. AppHost.call turns each callback-style request into a
 * direct return, and next() gives the Intent a tap started.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.view.CartActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MainActivity;
import com.talverix.b7buyer.view.OrderConfirmationActivity;
import com.talverix.b7buyer.view.RegisterAddressActivity;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.call;
import static com.talverix.b7buyer.host.AppHost.find;
import static com.talverix.b7buyer.host.AppHost.next;
import static com.talverix.b7buyer.host.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (tab and /app/shopCart) and the add-to-cart popup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CartTest {
    /**
     * Main screen for the whole test; every BuyerApi call uses it as the Context.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = CategoryMessageTest.startMain();
    }

    /** The seed buyer logged in, with the default address the login screen keeps. */
    private void login() {
        // The address list is fetched with argument 1, and its first row is saved in AppSession.
        // The first test relies on that saved address when settling opens order confirmation.
        AppHost.login(main, "13800000001");
        JsonObject address = call(cb -> new BuyerApi().getAddressList(main, 1, cb)).getJsonArray("data").getJsonObject(0);
        AppSession.saveAddress(AppSession.parseAddress(address));
    }

    /** "name+attr spec xamount" of each line of the buyer's cart on the server. */
    private List<String> serverCart() {
        // Each entry is the goods name followed directly by the attribute name, then a space, the
        // spec, and "x" with the amount. For example, name 五花肉, attribute 整块, spec 1斤 and amount 2
        // give "五花肉整块 1斤 x2". Entries keep the server's order.
        JsonArray data = call(cb -> new BuyerApi().getCartList(main, "1", cb)).getJsonArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            JsonObject line = data.getJsonObject(i);
            out.add(line.getString("goods_name") + line.getString("goods_attr1_name") + " " + line.getString("goods_spec_name") + " x" + line.getInt("goods_amount"));
        }
        return out;
    }

    private View cartTab() {
        AppSession.setMarketIid(1);   // the home tab's location flow may have moved it meanwhile
        main.findViewById(R.id.btn_cart).performClick();
        AppHost.settle();
        // The cart fragment is looked up by its shopcart tag, after the tab click and settle have
        // shown it.
        return main.getSupportFragmentManager().findFragmentByTag("shopcart").getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Worked totals: 2 x 4.50 + 28.00 + 16.80 = 53.80, with the sold-out item left out and shown
     * as one invalid line. One more 菜心 adds 4.50, giving 58.30. Reducing 五花肉 from 1 asks for
     * confirmation and removes it, giving 41.50. After the invalid line is deleted, settling
     * passes the 菜心 line's cart id first and the 排骨 line's second, the reverse of the server's
     * order.
     */
    @Test
    public void cartListsChangesRemovesClearsAndSettles() {
        login();
        BuyerApi api = new BuyerApi();
        call(cb -> api.addCart(main, 101, 101001, 2, cb));   // 菜心 2 x 4.50
        call(cb -> api.addCart(main, 102, 102016, 1, cb));   // 排骨 28.00
        call(cb -> api.addCart(main, 102, 102014, 1, cb));   // 五花肉 16.80
        call(cb -> api.addCart(main, 103, 103023, 1, cb));   // 鲈鱼, then sold out
        StubServer.setStock(103023, 0);

        View page = cartTab();
        List<String> texts = AppHost.texts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("菜心", "排骨", "五花肉", "鲈鱼", "失效商品 1 件", "¥53.80", "去结算")));

        row(page, "菜心").findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        assertEquals("3", ((TextView) row(page, "菜心").findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("¥58.30", text(page, R.id.tv_all_price_value));

        row(page, "五花肉").findViewById(R.id.rl_sub).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        AppHost.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("¥41.50", text(page, R.id.tv_all_price_value));

        row(page, "失效商品 1 件").findViewById(R.id.tv_delete).performClick();
        AppHost.settle();
        assertFalse(AppHost.texts(main).contains("鲈鱼"));
        assertEquals(Arrays.asList("排骨切片 1斤 x1", "菜心 1斤 x3"), serverCart());

        // Cleared so that next() returns the order confirmation screen and not Activities started
        // earlier in the test.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        page.findViewById(R.id.btn_clearing).performClick();
        AppHost.settle();
        Intent pay = next();
        assertEquals(OrderConfirmationActivity.class.getName(), pay.getComponent().getClassName());
        JsonArray lines = call(cb -> api.getCartList(main, "1", cb)).getJsonArray("data");
        List<Integer> ids = Arrays.asList(lines.getJsonObject(1).getInt("cart_iid"), lines.getJsonObject(0).getInt("cart_iid"));
        assertEquals(ids, pay.getBundleExtra("mBundle").getIntegerArrayList("integerArrayList"));
    }

    @Test
    public void unselectedGoodsLeaveTheTotalAndTheChoiceIsKept() {
        login();
        call(cb -> new BuyerApi().addCart(main, 101, 101001, 2, cb));
        call(cb -> new BuyerApi().addCart(main, 104, 104029, 1, cb));   // 苹果 7.80
        View page = cartTab();
        assertEquals("¥16.80", text(page, R.id.tv_all_price_value));
        assertEquals("再买¥22.20", text(page, R.id.btn_clearing));
        assertFalse(page.findViewById(R.id.btn_clearing).isEnabled());

        row(page, "苹果").findViewById(R.id.rl_select).performClick();
        assertEquals("¥9.00", text(page, R.id.tv_all_price_value));
        assertFalse(page.findViewById(R.id.btn_select_all).isSelected());

        main.findViewById(R.id.btn_home).performClick();
        page = cartTab();
        assertEquals("¥9.00", text(page, R.id.tv_all_price_value));
        page.findViewById(R.id.btn_select_all).performClick();
        assertEquals("¥16.80", text(page, R.id.tv_all_price_value));
    }

    @Test
    public void settleAsksForAnAddressThenAfterLogoutForLogin() {
        AppHost.login(main, "13900000055");
        call(cb -> new BuyerApi().addCart(main, 102, 102016, 2, cb));   // 排骨 2 x 28.00
        View page = cartTab();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        page.findViewById(R.id.btn_clearing).performClick();
        assertEquals(RegisterAddressActivity.class.getName(), next().getComponent().getClassName());

        AppSession.clearBuyerInfo();   // logged out (settings) while the cart is shown
        page.findViewById(R.id.btn_clearing).performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isNeedJumpAddress", false));
    }

    @Test
    public void shopCartRouteShowsTheCartAndItsEmptyButtonGoesHome() throws Exception {
        ARouter.getInstance().build("/app/shopCart").navigation();
        Activity cart = AppHost.follow();
        assertTrue(cart instanceof CartActivity);
        cart.findViewById(R.id.btn_null_view).performClick();
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("mFragmentId", -1));
    }

    /** The goods group of a spu (as the category tab opens it), with the popup of the shop's goods open. */
    private View popupOf(String name, int spu, String shop) throws Exception {
        login();
        ARouter.getInstance().build("/app/goodsGroup").withString("mGoodsName", name).withInt("mGoodsSpuIid", spu).navigation();
        Activity group = AppHost.follow();
        // describe(group) becomes the failure message if the shop is missing from the group.
        assertTrue(AppHost.describe(group), AppHost.texts(group).contains(shop));
        row(group.getWindow().getDecorView(), shop).findViewById(R.id.iv_add_symbol).performClick();
        AppHost.settle();
        return shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void popupAddsTheChosenSpecAttributeAndQuantity() throws Exception {
        View popup = popupOf("五花肉", 2001, "好肉铺");
        find(popup, "1斤").performClick();
        find(popup, "整块").performClick();
        assertEquals("¥ 16.80", ((TextView) popup.findViewById(R.id.tv_price)).getText().toString());
        popup.findViewById(R.id.tv_add_car).performClick();
        popup.findViewById(R.id.btn_add_cart).performClick();
        AppHost.settle();
        assertFalse(shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
        assertEquals(Arrays.asList("五花肉整块 1斤 x2"), serverCart());
        String events = ShadowLog.getLogsForTag("MobclickAgent").toString();
        assertTrue(events, events.contains("event purchase") && events.contains("event goods_choosebuy_show"));
    }

    @Test
    public void popupBuysTheWholesaleSpecAndRejectsABadCount() throws Exception {
        View popup = popupOf("菜心", 1001, "老陈蔬菜");
        popup.findViewById(R.id.tv_whole).performClick();
        find(popup, "10斤").performClick();
        assertEquals("¥ 40.50", ((TextView) popup.findViewById(R.id.tv_price)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_buy_count)).setText("0");
        popup.findViewById(R.id.btn_add_cart).performClick();
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_buy_count)).setText("3");
        popup.findViewById(R.id.btn_add_cart).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("菜心 10斤 x3"), serverCart());
    }
}
