/*
 * Exercises the buyer's order flow under Robolectric against a stub server: placing and paying an
 * order from the cart, choosing a coupon and an address, working with the order list and its tabs,
 * order detail, and commenting on an order. Setup and assertions go straight to the server through
 * BuyerApi, using call to wait for each callback. The UI under test is opened through ARouter
 * routes and followed with AppHost.follow. The seeded buyer, logged in for every test in market 1,
 * starts with a balance of 200.00. Goods 102016 of shop 102 costs 28.00 each, with a 5.00 delivery
 * fee below 39.00.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.view.EvaluateActivity;
import com.talverix.b7buyer.view.OrderConfirmationActivity;
import com.talverix.b7buyer.view.OrderDetailActivity;
import com.talverix.b7buyer.view.OrderListActivity;
import com.talverix.b7buyer.view.ui.BalanceDialog;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static com.talverix.b7buyer.host.AppHost.click;
import static com.talverix.b7buyer.host.AppHost.call;
import static com.talverix.b7buyer.host.AppHost.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order confirmation and payment, coupon choice, order list, order detail, order comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderTest {
    private Activity main;
    /**
     * Used only for setup and checks on the server side, never to drive the screens under test.
     */
    private final BuyerApi api = new BuyerApi();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        AppSession.setMarketIid(1);   // the buyer shops in market 1
        // The screen is a plain Activity that only serves as the context for login and the api
        // calls. The screens under test are opened later by navigation.
        main = AppHost.start(Activity.class, new Intent());   // a bare screen to send the setup requests from
        AppHost.login(main, "13800000001");
    }

    private static View find(View v, String start) {
        // Depth-first search that returns the first shown TextView whose text starts with the
        // prefix. Hidden views are skipped, so a label in an unseen tab or a collapsed row is not
        // matched; returns null when nothing matches.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(start)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), start);
            if (r != null) return r;
        }
        return null;
    }

    private static View row(View page, String text) {
        View v = find(page, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen the page asked for, lets the user act there and hands its result back. */
    private static void forResult(Activity page, Consumer<Activity> act) throws Exception {
        // The intent is only peeked, not consumed, so follow() can still start it, and it is also
        // handed back as the request in receiveResult.
        Intent asked = shadowOf(AppHost.app()).peekNextStartedActivity();
        Activity screen = AppHost.follow();
        act.accept(screen);
        AppHost.settle();
        // Delivers the chosen screen's result code and data to the page that asked, much as the
        // system would on return. The second settle lets the page reload with the new choice.
        shadowOf(page).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHost.settle();
    }

    private JsonObject serverOrder(String sid) {
        // Reads the order as the server stores it, so the assertions do not depend on what a
        // screen shows.
        return call(cb -> api.getOrderInfo(main, sid, "", cb)).getJsonObject("data");
    }

    private String balance() {
        return call(cb -> api.getBuyerInfo(main, cb)).getJsonObject("data").getString("balance_money");
    }

    /** The order page for these goods (shop, goods, amount) put in the cart, opened as the cart's "settle" opens it. */
    private Activity confirmation(int... goods) throws Exception {
        ArrayList<Integer> ids = new ArrayList<>();
        // The goods arrive as triples of shop, goods and amount, so the argument count must be a
        // multiple of three. Each triple adds one cart entry and keeps its id.
        for (int i = 0; i < goods.length; i += 3) {
            final int g = i;
            ids.add(call(cb -> api.addCart(main, goods[g], goods[g + 1], goods[g + 2], cb)).getInt("data"));
        }
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("integerArrayList", ids);
        // The ids travel in a bundle under "mBundle" with the key "integerArrayList", which is how
        // OrderConfirmationActivity takes the cart entries it should order.
        ARouter.getInstance().build("/app/payBefore").withBundle("mBundle", bundle).navigation();
        Activity page = AppHost.follow();
        assertTrue(page instanceof OrderConfirmationActivity);
        return page;
    }

    private static void pickTime(Activity page) {
        click(page.findViewById(R.id.rl_send_time));
        // Accepts the time the picker shows first, without choosing another.
        click(popup().findViewById(R.id.btn_sure));
    }

    private static void enterPayPassword(String pwd) {
        // The pay button must already have opened the BalanceDialog as the latest dialog, or the
        // cast fails.
        BalanceDialog dialog = (BalanceDialog) ShadowDialog.getLatestDialog();
        dialog.passwordEdit.setText(pwd);
        click(find(dialog.getWindow().getDecorView(), "确定"));
    }

    /** An order placed through the server (goods 排骨 x2 = 56.00, delivered tomorrow 08:00-10:00). */
    private String placeOrder() {
        // Two of goods 102016 from shop 102: 2 × 28.00 = 56.00, with no coupon.
        int cart = call(cb -> api.addCart(main, 102, 102016, 2, cb)).getInt("data");
        JsonArray ids = new JsonArray();
        ids.add(cart);
        // The date is computed at run time as tomorrow, so the order never names a day already
        // past.
        String date = LocalDate.now().plusDays(1).toString();
        return call(cb -> api.payAfter(main, 1, ids, 0, date, 0, 1, "-1", "", cb)).getString("order_sid");
    }

    /** The row of the order in this state, scrolled to in the tab's list. */
    private static View order(View tab, String state) {
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.swipe_target);
        // Scrolls one position at a time, settling each time so rows bind, until the state text is
        // shown or the list ends. row() then finds the row that holds it.
        for (int i = 0; find(list, state) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        return row(list, state);
    }

    private View tab(Activity list, int index) {
        // Uses the tag "android:switcher:<pager id>:<index>" that FragmentPagerAdapter gives its
        // pages, so index 0 is the first tab of the pager.
        return ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
    }

    @Test
    public void cartGoodsAreOrderedWithAddressTimeAndCouponAndPaidByBalance() throws Exception {
        // A second address is added for the buyer, so the address chooser has a row to pick.
        call(cb -> api.addAddress(main, "李小姐", "13700000002", "广州市天河区体育西路", "", "5号", 113.321, 23.136, 0, cb));
        call(cb -> api.addTicket(main, 1, cb));   // 满30减5, the best one; the buyer also has 新人券 3.00
        Activity page = confirmation(102, 102016, 2);   // 排骨 2 x 28.00
        assertEquals("满30减5", text(page, R.id.tv_coupon_name));
        // 2 × 28.00 = 56.00 reaches the 30.00 threshold, so the 5.00 off gives 51.00; at 39.00 or
        // more there is no delivery fee.
        assertEquals("¥51.00", text(page, R.id.tv_no_pay_price));

        // The address row takes touches rather than clicks, so a touch on the drawn text opens the
        // chooser.
        AppHost.touch(page.findViewById(R.id.tv_address));   // where the row is drawn
        forResult(page, chooser -> click(row(chooser.getWindow().getDecorView(), "李小姐")));
        assertTrue(text(page, R.id.tv_name_mobile).startsWith("李小姐"));
        click(page.findViewById(R.id.rl_coupon));
        forResult(page, coupons -> click(row(coupons.getWindow().getDecorView(), "新人券")));
        assertEquals("新人券", text(page, R.id.tv_coupon_name));
        // Switching to the 3.00 coupon gives 56.00 − 3.00 = 53.00.
        assertEquals("¥53.00", text(page, R.id.tv_no_pay_price));
        pickTime(page);
        ((EditText) page.findViewById(R.id.et_message)).setText("放门口");

        click(page.findViewById(R.id.btn_pay));
        click(find(popup(), "余额支付"));
        enterPayPassword("123456");
        Intent detail = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        JsonObject order = serverOrder(detail.getStringExtra("mOrderSid"));
        assertEquals(1, order.getInt("state_tag"));
        assertEquals("53.00", order.getString("order_price"));
        assertEquals("李小姐", order.getString("buyer_name"));
        assertEquals("放门口", order.getString("buyer_remark"));
        assertEquals("新人券", order.getString("used_ticket_name"));
        // 200.00 − 53.00 = 147.00.
        assertEquals("147.00", balance());

        // The wallet's bills and points show the payment under the order's sid, as a purchase gain.
        ARouter.getInstance().build("/app/moneyBill").navigation();
        List<String> bills = AppHost.texts(AppHost.follow());
        assertTrue(bills.toString(), bills.contains("订单支付 " + detail.getStringExtra("mOrderSid")));
        ARouter.getInstance().build("/app/myIntegral").navigation();
        List<String> points = AppHost.texts(AppHost.follow());
        // The points record equals the amount paid, 53.
        assertTrue(points.toString(), points.contains("购物获得积分") && points.contains("+ 53"));
    }

    @Test
    public void alipayPaymentEndsUnpaid() throws Exception {
        Activity page = confirmation(102, 102016, 2);
        pickTime(page);
        click(page.findViewById(R.id.btn_pay));
        click(find(popup(), "支付宝支付"));
        Intent next = null;
        // The payment path ends asynchronously, so the test settles up to 50 times until an
        // activity is started.
        for (int i = 0; i < 50 && next == null; i++) {
            AppHost.settle();
            next = shadowOf(AppHost.app()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals("ali_pay_fail", next.getStringExtra("mPayState"));
        Activity detail = AppHost.start(OrderDetailActivity.class, next);
        assertEquals("待付款", text(detail, R.id.tv_order_state));
        assertTrue(detail.findViewById(R.id.btn_pay).isShown());
        // State tag 0 is unpaid, and the balance stays at the full 200.00.
        assertEquals(0, serverOrder(next.getStringExtra("mOrderSid")).getInt("state_tag"));
        assertEquals("200.00", balance());
    }

    @Test
    public void notUsingACouponReloadsTheOrderWithoutOne() throws Exception {
        Activity page = confirmation(102, 102016, 2);
        click(page.findViewById(R.id.rl_coupon));
        // The "not used" choice returns with no coupon, so the page reloads at the full 56.00.
        forResult(page, coupons -> click(coupons.findViewById(R.id.tv_no_used)));
        assertEquals("无可用优惠券", text(page, R.id.tv_coupon_name));
        assertEquals("¥56.00", text(page, R.id.tv_no_pay_price));
    }

    @Test
    public void ordersShowInTheirTabsAndAreCancelledReturnedAndBoughtAgain() throws Exception {
        // Three orders of 56.00 each, all first unpaid. One is then marked paid, and another is
        // set to state 2, which the list shows as "待收货".
        String unpaid = placeOrder(), paid = placeOrder(), sent = placeOrder();
        StubServer.markPaid(paid);
        StubServer.setOrderState(sent, 2, 1);
        ARouter.getInstance().build("/app/myOrder").navigation();
        Activity list = AppHost.follow();
        assertTrue(list instanceof OrderListActivity);
        // The dot on the second tab is shown because one order is still unpaid.
        assertTrue(list.findViewById(R.id.text2_dot).isShown());
        click(list.findViewById(R.id.rl_text2));
        View waitPay = tab(list, 1);
        assertNotNull(find(waitPay, "待付款"));
        // The unpaid tab holds only unpaid orders, so no "待发货" row is found there.
        assertEquals(null, find(waitPay, "待发货"));

        View all = tab(list, 0);
        click(list.findViewById(R.id.text1));
        // On an unpaid row this button cancels; confirming the dialog sets the order to state 5 on
        // the server.
        click(order(all, "待付款").findViewById(R.id.tv_evaluate));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title).isShown());   // no title given, no band
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter));
        assertEquals(5, serverOrder(unpaid).getInt("state_tag"));

        // On a paid, unsent row this button opens the return reasons. Picking one and submitting
        // sets back_tag 1 and stores the reason text.
        click(order(all, "待发货").findViewById(R.id.tv_buyer_state));
        click(row(popup(), "商品质量问题"));
        click(popup().findViewById(R.id.btn_submit));
        assertEquals(1, serverOrder(paid).getInt("back_tag"));
        assertEquals("商品质量问题", serverOrder(paid).getString("back_remark"));

        // Earlier starts are cleared so the next started intent is the dial request made by
        // confirming the call.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        click(order(all, "待收货").findViewById(R.id.btn_call_shop));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter));
        assertEquals("tel:020-88880001", shadowOf(AppHost.app()).getNextStartedActivity().getData().toString());
        // On a row in state 2 this button orders the goods again. It starts a screen with
        // mFragmentId 3 and puts the order's two items back in the cart.
        click(order(all, "待收货").findViewById(R.id.tv_buyer_state));
        Intent cart = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(3, cart.getIntExtra("mFragmentId", -1));
        assertEquals(2, call(cb -> api.getCartList(main, "1", cb)).getJsonArray("data").getJsonObject(0).getInt("goods_amount"));
    }

    @Test
    public void anUnpaidOrderIsPaidFromItsDetail() throws Exception {
        String sid = placeOrder();
        ARouter.getInstance().build("/app/myOrder").navigation();
        Activity list = AppHost.follow();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        click(order(tab(list, 0), "待付款"));
        Activity detail = AppHost.follow();
        assertEquals(sid, text(detail, R.id.tv_order_sid));
        assertEquals("待付款", text(detail, R.id.tv_order_state));

        click(detail.findViewById(R.id.btn_pay));
        click(find(popup(), "余额支付"));
        enterPayPassword("123456");
        assertEquals("待发货", text(detail, R.id.tv_order_state));
        assertFalse(detail.findViewById(R.id.btn_pay).isShown());
        assertEquals(1, serverOrder(sid).getInt("state_tag"));
        // 200.00 − 56.00 = 144.00, the full price with no coupon.
        assertEquals("144.00", balance());
        // A paid order can be shared: get_share_info answered and the share popup is up.
        assertTrue(shadowOf(AppHost.app()).getLatestPopupWindow().isShowing());
        assertNotNull(popup().findViewById(R.id.tv_share));
    }

    /** A wrong pay password leaves the order unpaid and the dialog open, its field cleared. */
    @Test
    public void aWrongPayPasswordDoesNotPay() throws Exception {
        String sid = placeOrder();
        ARouter.getInstance().build("/app/orderDetail").withString("mOrderSid", sid).navigation();
        Activity detail = AppHost.follow();
        click(detail.findViewById(R.id.btn_pay));
        click(find(popup(), "余额支付"));
        enterPayPassword("654321");
        BalanceDialog dialog = (BalanceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A refused password clears the field, so the next attempt starts from empty.
        assertEquals("", dialog.passwordEdit.getText().toString());
        assertEquals(0, serverOrder(sid).getInt("state_tag"));
        assertEquals("200.00", balance());
    }

    /** On the order page a wrong pay password keeps the dialog; the right one in it then pays. */
    @Test
    public void aWrongThenTheRightPayPasswordInOneDialogPaysTheOrder() throws Exception {
        // One item at 28.00 is below 39.00, so a 5.00 delivery fee applies; less the 3.00 coupon
        // it comes to 30.00, and 200.00 − 30.00 = 170.00.
        Activity page = confirmation(102, 102016, 1);   // 28.00, below 39.00: 5.00 delivery, less 新人券 3.00
        pickTime(page);
        click(page.findViewById(R.id.btn_pay));
        click(find(popup(), "余额支付"));
        enterPayPassword("654321");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("200.00", balance());

        // The same dialog takes the right password after the wrong one, and paying then opens the
        // order detail.
        enterPayPassword("123456");
        Activity detail = AppHost.follow();
        assertTrue(detail instanceof OrderDetailActivity);
        assertEquals("¥5.00", text(detail, R.id.tv_send_money));
        List<String> shown = AppHost.texts(detail);
        // The label shown just before the fee amount is "配送费", so the 5.00 is shown as the
        // delivery fee.
        assertEquals("配送费", shown.get(shown.indexOf("¥5.00") - 1));
        assertEquals("收货人", text(detail, R.id.tv_send_person));
        assertEquals("170.00", balance());
    }

    /** The tab dots: 待付款 counts unpaid orders, 待发货 paid ones not yet sent, 待评价 received ones. */
    @Test
    public void tabDotsFollowTheOrdersOfTheirTabs() throws Exception {
        StubServer.markPaid(placeOrder());
        // One order paid and one set to state 3 with no order left unpaid, so the second tab's dot
        // is hidden while the third and fifth are shown.
        StubServer.setOrderState(placeOrder(), 3, 1);
        ARouter.getInstance().build("/app/myOrder").navigation();
        Activity list = AppHost.follow();
        assertFalse(list.findViewById(R.id.text2_dot).isShown());
        assertTrue(list.findViewById(R.id.text3_dot).isShown());
        assertTrue(list.findViewById(R.id.text5_dot).isShown());
    }

    private static void tap(MyRatingBar bar, int star) {
        // Taps the middle of the given star out of five across the bar's width. For example, on a
        // bar 500 px wide, star 4 gives 500 × 3.5 / 5 = 350.
        float x = bar.getWidth() * (star - 0.5f) / 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
    }

    @Test
    public void aReceivedOrderIsCommented() throws Exception {
        String sid = placeOrder();
        StubServer.setOrderState(sid, 3, 1);
        ARouter.getInstance().build("/app/myOrder").navigation();
        Activity list = AppHost.follow();
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // An order in state 3 shows as "已完成", and its tv_evaluate button opens EvaluateActivity.
        click(order(tab(list, 0), "已完成").findViewById(R.id.tv_evaluate));
        Activity page = AppHost.follow();
        assertTrue(page instanceof EvaluateActivity);
        assertNotNull(find(page.getWindow().getDecorView(), "排骨"));

        tap((MyRatingBar) page.findViewById(R.id.rtb_buyer_rating), 4);
        tap((MyRatingBar) page.findViewById(R.id.rtb_send_rating), 5);
        ((EditText) page.findViewById(R.id.et_evaluate_text)).setText("很新鲜\uD83D\uDE00");
        ((EditText) page.findViewById(R.id.et_head_evaluate)).setText("送得快");
        click(page.findViewById(R.id.rl_put_evaluate));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        JsonObject order = serverOrder(sid);
        // Commenting moves the order to state 4. The stars are stored ×10, so 4 stars gives
        // goods_score 40 and 5 stars gives delivery_score 50.
        assertEquals(4, order.getInt("state_tag"));
        assertEquals(50, order.getInt("delivery_score"));
        assertEquals("送得快", order.getString("delivery_content"));
        assertEquals(40, order.getJsonArray("goods").getJsonObject(0).getInt("goods_score"));
        JsonObject comment = call(cb -> api.getCommentList(main, 102, order.getJsonArray("goods").getJsonObject(0).getInt("goods_spu_iid"), 0, cb))
                .getJsonArray("data").getJsonObject(0);
        // The surrogate pair added to the text is not in the stored comment; only "很新鲜" is kept.
        assertEquals("很新鲜", comment.getString("content"));
        // Points come from purchases and recharges only: a comment adds no record.
        assertEquals(1, call(cb -> api.getScoreList(main, 0, cb)).getJsonArray("data").size());
    }
}
