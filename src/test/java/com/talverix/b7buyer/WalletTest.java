/*
 * Robolectric tests of the wallet screens against the stub server. open() logs a buyer in on the
 * login screen, opens a screen by its ARouter path and returns the started activity through
 * followDue(). settle() and click() wait only for work due within a second, because these screens
 * keep timers running. balance() and checkPwd() ask the server directly through BuyerApi, so the
 * asserts check what the server stored rather than what a screen shows. Tests that need a buyer
 * with no pay password log in with a fresh number instead of SEED.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.AffirmPwd2Activity;
import com.talverix.b7buyer.view.AffirmPwdActivity;
import com.talverix.b7buyer.view.InputOldPwdActivity;
import com.talverix.b7buyer.view.InputRandomCodeActivity;
import com.talverix.b7buyer.view.IsRememberPwdActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.MoneyBillActivity;
import com.talverix.b7buyer.view.MoneyBurseActivity;
import com.talverix.b7buyer.view.RechargeActivity;
import com.talverix.b7buyer.view.RewardDistributorActivity;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Wallet jobs: wallet, bills, recharge, pay password, points, reward.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {
    /**
     * From the asserts in this file, this buyer has a balance of 200.00, bill records, a +50
     * points record and the pay password 123456.
     */
    static final String SEED = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
    }

    /** A buyer logged in on the login screen; then the route the Mine tab opens (its entries only navigate). */
    static Activity open(String mobile, String path) throws Exception {
        // /app/regist opens the login screen, and followDue() hands it to login(). Only after
        // logging in does the target path open with a buyer attached.
        ARouter.getInstance().build("/app/regist").navigation();
        AppHost.login(AppHost.followDue(), mobile);
        ARouter.getInstance().build(path).navigation();
        return AppHost.followDue();
    }

    /** Waits for due work only: these screens keep a blinking cursor or a countdown running. */
    static void settle() {
        AppHost.settleDue(Duration.ofSeconds(1));
    }

    /**
     * Returns null when the click starts no screen, which is how walletRules and passwordRules
     * check that nothing was opened.
     */
    static Activity click(View v) throws Exception {
        v.performClick();
        settle();
        return AppHost.followDue();
    }

    static String balance(Activity a) {
        // The anonymous callback can only capture effectively final locals, so it writes its
        // result into a one-element array. If the call fails or no answer comes within settle(),
        // the method returns null and the caller's assertEquals fails.
        final String[] out = new String[1];
        // Reads balance_money from the data object of the buyer info answer.
        new BuyerApi().getBuyerInfo(a, new ResponseCallback() {
            public void onSuccess(JsonObject r) {
                out[0] = r.getJsonObject("data").getString("balance_money");
            }

            public void onFailure(JsonObject r) {
            }
        });
        settle();
        return out[0];
    }

    static boolean checkPwd(Activity a, String pwd) {
        // Uses the same capture as balance(). false covers both a rejected password and no answer
        // at all.
        final boolean[] ok = new boolean[1];
        new BuyerApi().checkPayPwd(a, pwd, new ResponseCallback() {
            public void onSuccess(JsonObject r) {
                ok[0] = true;
            }

            public void onFailure(JsonObject r) {
            }
        });
        settle();
        return ok[0];
    }

    @Test
    public void walletShowsBalanceAndOpensBillRechargeAndPassword() throws Exception {
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(SEED, "/app/myCash");
        // The message argument prints every text on the screen if 200.00 is missing.
        assertTrue(AppHost.texts(wallet).toString(), AppHost.texts(wallet).contains("200.00"));
        assertTrue(click(wallet.billText) instanceof MoneyBillActivity);
        assertTrue(click(wallet.intoMoneyButton) instanceof RechargeActivity);
        // SEED already has a pay password, so this entry opens the screen that asks whether the
        // buyer remembers it.
        assertTrue(click(wallet.setAdminText) instanceof IsRememberPwdActivity);
    }

    @Test
    public void billsListTheAccountRecords() throws Exception {
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(SEED, "/app/myCash");
        List<String> texts = AppHost.texts(click(wallet.billText));
        // Bill amounts are shown with a sign, a space and two decimals.
        assertTrue(texts.toString(), texts.contains("+ 300.00") && texts.contains("- 100.00") && texts.contains("充值"));
    }

    // A pull on a list page reloads it and ends, so the next pull reloads again.
    @Test
    public void eachPullOnTheBillsReloadsAndEnds() throws Exception {
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(SEED, "/app/myCash");
        MoneyBillActivity bills = (MoneyBillActivity) click(wallet.billText);
        // Pulls twice. A refresh that never ended would make the second pull do nothing, and the
        // isRefreshing checks would catch that.
        for (int i = 0; i < 2; i++) {
            AppHost.pull(bills.swipeLayout);
            assertTrue(bills.swipeLayout.isRefreshing());
            settle();
            assertFalse(bills.swipeLayout.isRefreshing());
        }
    }

    @Test
    public void alipayRechargeEndsUnpaidAndBalanceStays() throws Exception {
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(SEED, "/app/myCash");
        RechargeActivity recharge = (RechargeActivity) click(wallet.intoMoneyButton);
        recharge.amountInput.setText("50");
        recharge.submitButton.performClick();
        // The payment-failed toast comes after several rounds, so this polls up to 20 settle()
        // calls and stops once it appears.
        for (int i = 0; i < 20 && !"支付失败".equals(ShadowToast.getTextOfLatestToast()); i++) settle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        // The recharge screen stays open and the server balance is still the SEED value of 200.00.
        assertEquals("200.00", balance(recharge));
    }

    /** Types the new password on /app/affirmPwd and again on /app/affirmPwd2, then confirms. */
    static AffirmPwd2Activity typeTwice(Activity affirm, String first, String second) throws Exception {
        ((AffirmPwdActivity) affirm).passwordEditText.setText(first);
        // There is no button on the first screen: a full entry opens /app/affirmPwd2 by itself.
        // The second screen is returned so callers can check whether it finished.
        settle();
        AffirmPwd2Activity again = (AffirmPwd2Activity) AppHost.followDue();
        again.passwordEdit.setText(second);
        again.confirmButton.performClick();
        settle();
        return again;
    }

    @Test
    public void newBuyerSetsPayPasswordWithCodeThenChangesItWithTheOldOne() throws Exception {
        // A number not yet used by other tests, so its buyer has no pay password. The same wallet
        // entry therefore opens code input instead of the choice screen.
        String mobile = "13900000040";
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(mobile, "/app/myCash");
        InputRandomCodeActivity code = (InputRandomCodeActivity) click(wallet.setAdminText);
        code.sendMsgView.performClick();
        settle();
        // The code is read from the stub server for this mobile, and entering it moves on to the
        // password screens.
        code.codeInput.setText(StubServer.lastCode(mobile));
        settle();
        assertTrue(typeTwice(AppHost.followDue(), "246810", "246810").isFinishing());
        // The password is checked against the server, not against the screen that closed.
        assertTrue(checkPwd(wallet, "246810"));

        // Now that a password exists, the entry opens the choice screen, and tv_remember leads to
        // entering the old password.
        IsRememberPwdActivity choose = (IsRememberPwdActivity) click(wallet.setAdminText);
        InputOldPwdActivity old = (InputOldPwdActivity) click(choose.findViewById(R.id.tv_remember));
        old.pwdInput.setText("246810");
        settle();
        typeTwice(AppHost.followDue(), "135790", "135790");
        assertTrue(checkPwd(wallet, "135790"));
    }

    @Test
    public void pointsListTheScoreRecords() throws Exception {
        List<String> texts = AppHost.texts(open(SEED, "/app/myIntegral"));
        assertTrue(texts.toString(), texts.contains("+ 50"));
    }

    @Test
    public void rewardShowsThePaidViewForTheChosenWayAndAmount() throws Exception {
        ARouter.getInstance().build("/app/reward").navigation();
        RewardDistributorActivity reward = (RewardDistributorActivity) AppHost.followDue();
        reward.weChatButton.performClick();
        // Clicks the third amount cell, at position 2 with id 2.
        reward.amountGrid.performItemClick(reward.amountGrid.getChildAt(2), 2, 2);
        reward.sureButton.performClick();
        settle();
        // Choosing WeChat deselects the wallet button. After the tap on sure, the paid view
        // replaces the view shown before paying.
        assertTrue(reward.weChatButton.isSelected() && !reward.burseButton.isSelected());
        assertTrue(reward.amountGrid.getChildAt(2).findViewById(R.id.tv_money).isSelected());
        assertEquals(View.VISIBLE, reward.payLaterLayout.getVisibility());
        assertEquals(View.GONE, reward.payBeforeLayout.getVisibility());
    }

    // rules: logged out the wallet asks to register; without a pay password no recharge; amount entry
    @Test
    public void walletRules() throws Exception {
        // No buyer is logged in here, so the wallet opens without an account.
        ARouter.getInstance().build("/app/myCash").navigation();
        MoneyBurseActivity out = (MoneyBurseActivity) AppHost.followDue();
        out.intoMoneyButton.performClick();
        settle();
        // rl_enter in the dialog leads to the login screen, and the wallet finishes on the way.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        settle();
        assertTrue(AppHost.followDue() instanceof LoginActivity);
        assertTrue(out.isFinishing());

        // Another unused number, so this buyer has no pay password, and recharge stops at a toast
        // without starting a screen.
        MoneyBurseActivity wallet = (MoneyBurseActivity) open("13900000041", "/app/myCash");
        wallet.intoMoneyButton.performClick();
        settle();
        assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.followDue());

        ARouter.getInstance().build("/app/intoMoney").navigation();
        RechargeActivity recharge = (RechargeActivity) AppHost.followDue();
        // An amount with a leading zero is cleared from the field and submit stays disabled; "30"
        // enables it.
        recharge.amountInput.setText("05");
        assertEquals("", recharge.amountInput.getText().toString());
        assertFalse(recharge.submitButton.isEnabled());
        recharge.amountInput.setText("30");
        assertTrue(recharge.submitButton.isEnabled());
        // a lone decimal point is no amount: the tap does nothing
        recharge.amountInput.setText(".");
        recharge.submitButton.performClick();
        assertFalse(recharge.isFinishing());
    }

    // rules: a wrong old password is cleared; unequal entries are refused and the password stays
    @Test
    public void passwordRules() throws Exception {
        MoneyBurseActivity wallet = (MoneyBurseActivity) open(SEED, "/app/myCash");
        IsRememberPwdActivity choose = (IsRememberPwdActivity) click(wallet.setAdminText);
        InputOldPwdActivity old = (InputOldPwdActivity) click(choose.findViewById(R.id.tv_remember));
        // A wrong old password clears the field and opens nothing; "123456" is SEED's real one.
        old.pwdInput.setText("000000");
        settle();
        assertEquals("", old.pwdInput.getText().toString());
        assertNull(AppHost.followDue());
        old.pwdInput.setText("123456");
        settle();
        // With unequal entries the second screen still finishes, but it shows the mismatch toast,
        // and the server keeps the old password.
        assertTrue(typeTwice(AppHost.followDue(), "111111", "222222").isFinishing());
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(checkPwd(wallet, "123456"));
    }
}
