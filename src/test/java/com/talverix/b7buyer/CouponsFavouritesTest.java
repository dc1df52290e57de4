/*
 * Robolectric tests of the buyer's coupon list and favourites: recipes, goods and shops. Shared
 * static helpers log in through the registration route and save the default address, open routes,
 * read the texts of shown rows, and find a tab's fragment. Data the UI is not under test for is
 * created straight through BuyerApi, with callbacks ignored. settle hands AppHost.settleDue a
 * one-second window after each request, and screens are followed with followDue. Checks cover both
 * the lists on screen and the totals the server returns.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.CookBookCollectFragment;
import com.talverix.b7buyer.view.CouponFragment;
import com.talverix.b7buyer.view.GoodsCollectFragment;
import com.talverix.b7buyer.view.ShopCollectFragment;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My coupons and my favourites.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CouponsFavouritesTest {
    /**
     * Phone number the seeded buyer logs in with.
     */
    static final String SEED = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
    }

    static void settle() {
        AppHost.settleDue(Duration.ofSeconds(1));
    }

    /** The seed buyer logged in on the login screen, which is returned. */
    static Activity login() throws Exception {
        ARouter.getInstance().build("/app/regist").navigation();
        Activity login = AppHost.followDue();
        AppHost.login(login, SEED);
        // The callback saves the first row, and the settle below runs it before login returns.
        new BuyerApi().getAddressList(login, 1, new ResponseCallback() { // the address Home keeps current
            public void onSuccess(JsonObject r) {
                AppSession.saveAddress(AppSession.parseAddress(r.getJsonArray("data").getJsonObject(0)));
            }

            public void onFailure(JsonObject r) {
            }
        });
        settle();
        return login;
    }

    static Activity open(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        return AppHost.followDue();
    }

    /**
     * Drops both outcomes, so a failed setup request only shows up through later assertions.
     */
    static final ResponseCallback IGNORE = new ResponseCallback() {
        public void onSuccess(JsonObject r) {
        }

        public void onFailure(JsonObject r) {
        }
    };

    /** The given text of each row the list shows. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // Only the RecyclerView's current children are read, that is, the rows laid out now, in
        // child order. A row without the given text view is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity a, Class<T> cls, int status) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && (!(f instanceof CouponFragment) || ((CouponFragment) f).status == status)) return (T) f;
        }
        return null;
    }

    @Test
    public void receivedCouponShowsUnderUnusedAndOpensItsPage() throws Exception {
        Activity login = login();
        new BuyerApi().addTicket(login, 1, IGNORE); // what Home's coupon tap sends
        settle();
        Activity coupons = open("/app/myTicket");
        RecyclerView unused = fragment(coupons, CouponFragment.class, 0).recyclerView;
        assertTrue(rows(unused, R.id.tv_coupon_name).toString(), rows(unused, R.id.tv_coupon_name).contains("满30减5"));
        assertEquals(0, fragment(coupons, CouponFragment.class, 1).recyclerView.getChildCount());

        unused.getChildAt(0).findViewById(R.id.tv_to_use).performClick();
        Intent web = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith(AppConfig.getServerUrl() + "h5/ticket.html?ticket_class_iid="));
    }

    /** Taps the row's delete button and confirms. */
    static void delete(RecyclerView list, int deleteId) {
        // Always acts on the first shown row; rl_enter confirms the dialog before settle.
        list.getChildAt(0).findViewById(deleteId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        settle();
    }

    /** A goods, a shop and a recipe liked on their own pages (the same requests), then /app/myLike. */
    static Activity likedAndOpened() throws Exception {
        Activity login = login();
        BuyerApi api = new BuyerApi();
        api.addGoodsLike(login, 101, 1001, IGNORE);
        api.addShopLike(login, 102, IGNORE);
        api.addCookbookLike(login, 0, 1, IGNORE);
        settle();
        return open("/app/myLike");
    }

    @Test
    public void likedGoodsShopsAndRecipesShowInTheirTabsAndAreRemovedThere() throws Exception {
        Activity likes = likedAndOpened();
        BuyerApi api = new BuyerApi();
        RecyclerView recipes = fragment(likes, CookBookCollectFragment.class, 0).recyclerView;
        RecyclerView goods = fragment(likes, GoodsCollectFragment.class, 0).recyclerView;
        RecyclerView shops = fragment(likes, ShopCollectFragment.class, 0).recyclerView;
        assertEquals("[红烧肉]", rows(recipes, R.id.tv_recipe_name).toString());
        assertEquals("[菜心]", rows(goods, R.id.tv_goods_name).toString());
        assertEquals("[好肉铺]", rows(shops, R.id.tv_shop_name).toString());

        delete(recipes, R.id.iv_delete);
        delete(goods, R.id.rl_delete_collect);
        delete(shops, R.id.rl_delete_collect);
        List<String> tabs = AppHost.texts(likes);
        assertTrue(tabs.toString(), tabs.contains("菜谱(0)") && tabs.contains("商品(0)") && tabs.contains("店铺(0)"));
        final int[] left = new int[1];
        // Shared by the three list requests, so left[0] ends as their sum.
        ResponseCallback count = new ResponseCallback() {
            public void onSuccess(JsonObject r) {
                left[0] += r.getInt("total_amount");
            }

            public void onFailure(JsonObject r) {
                left[0] += 100;
            }
        };
        api.getCookbookLikeList(likes, 0, 0, count);
        api.getGoodsLikeList(likes, 0, 0, 20, count);
        api.getShopLikeList(likes, 0, 0, count);
        settle();
        assertEquals(0, left[0]);
    }

    // A tap opens the recipe or the shop; "+" buys the liked goods through the popup
    @Test
    public void favouriteRowsOpenTheirPagesAndGoodsGoToTheCart() throws Exception {
        Activity likes = likedAndOpened();
        BuyerApi api = new BuyerApi();
        fragment(likes, CookBookCollectFragment.class, 0).recyclerView.getChildAt(0).performClick();
        assertEquals(1, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("mCookbookId", 0));
        fragment(likes, ShopCollectFragment.class, 0).recyclerView.getChildAt(0).performClick();
        assertEquals(102, shadowOf(AppHost.app()).getNextStartedActivity().getIntExtra("shopId", 0));

        fragment(likes, GoodsCollectFragment.class, 0).recyclerView.getChildAt(0).findViewById(R.id.rl_add).performClick();
        settle();
        View popup = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        find(popup, "1斤").performClick();
        popup.findViewById(R.id.btn_add_cart).performClick();
        settle();
        final String[] cart = new String[1];
        api.getCartList(likes, "1", new ResponseCallback() {
            public void onSuccess(JsonObject r) {
                cart[0] = r.getJsonArray("data").toString();
            }

            public void onFailure(JsonObject r) {
            }
        });
        settle();
        assertTrue(cart[0], cart[0].contains("菜心"));
    }
}
