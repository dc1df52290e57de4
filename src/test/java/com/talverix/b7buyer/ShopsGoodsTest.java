/*
 * Covers the shop and goods screens under Robolectric against AppHost's local server: the shop
 * list and its sorting, a shop's home, profile and pictures, searching in a shop, the shops that
 * sell one goods, goods detail with comments, recipes, coupons and video, and the visit reports a
 * page sends. Its package-level helpers are shared with RecipeTest and SearchTest: open follows an
 * ARouter postcard to the started Activity, login signs in the seed buyer and saves an address,
 * serverCart reads the cart back from the server, and addOne completes the spec popup.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.view.CartActivity;
import com.talverix.b7buyer.view.GoodsDetailInfoActivity;
import com.talverix.b7buyer.view.PictureViewerActivity;
import com.talverix.b7buyer.view.SearchActivity;
import com.talverix.b7buyer.view.SeekGoodsInShopActivity;
import com.talverix.b7buyer.view.ShopDetailInfoActivity;
import com.talverix.b7buyer.view.ShopInfoActivity;
import com.talverix.b7buyer.view.ui.SeekView;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.find;
import static com.talverix.b7buyer.host.AppHost.next;
import static com.talverix.b7buyer.host.AppHost.popup;
import static com.talverix.b7buyer.host.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop list, shop home, shop profile and pictures, search in a shop, goods group, goods detail, video. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopsGoodsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        AppSession.setMarketIid(1);
        // Auto-locate stays off so market 1, set above, is kept.
        // goodsDetailKeepsTheCartClosedWhenTheMarketChanged turns it on to reach the
        // market-changed check.
        AppSession.setAutoLocate(false);
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    static Activity open(Postcard p) throws Exception {
        // navigation() only hands the postcard to the router; follow() then yields the Activity it
        // started, so tests can read its fields.
        p.navigation();
        return AppHost.follow();
    }

    /** The cart lines as the server keeps them: "name spec xN". */
    static List<String> serverCart(Activity a) {
        final List<String> out = new ArrayList<>();
        // Reads the cart of market "1" and formats each line in the order the server returns them.
        new BuyerApi().getCartList(a, "1", new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject r) {
                JsonArray d = r.getJsonArray("data");
                for (int i = 0; i < d.size(); i++) {
                    JsonObject g = d.getJsonObject(i);
                    out.add(g.getString("goods_name") + " " + g.getString("goods_spec_name") + " x" + g.getInt("goods_amount"));
                }
            }

            @Override
            public void onFailure(JsonObject r) {
            }
        });
        // out is filled only once settle has let the callback run.
        AppHost.settle();
        return out;
    }

    /** The seed buyer logged in, with the default address the login screen keeps. */
    static void login(Activity a) {
        AppHost.login(a, "13800000001");
        // The first entry of the buyer's first address page is saved into AppSession, as the login
        // screen would keep it.
        new BuyerApi().getAddressList(a, 1, new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject r) {
                AppSession.saveAddress(AppSession.parseAddress(r.getJsonArray("data").getJsonObject(0)));
            }

            @Override
            public void onFailure(JsonObject r) {
            }
        });
        AppHost.settle();
    }

    /** Chooses the spec (and attribute) in the open popup and adds one to the cart. */
    static void addOne(String... labels) {
        View p = popup();
        // Labels are clicked in the order given, spec before attribute, e.g. addOne("1斤", "整块").
        for (String l : labels) find(p, l).performClick();
        p.findViewById(R.id.btn_add_cart).performClick();
        AppHost.settle();
    }

    @Test
    public void shopListSortsAndOpensShopAndSearch() throws Exception {
        Activity list = open(ARouter.getInstance().build("/app/shoplist"));
        // The five shops in their default order.
        assertEquals(Arrays.asList("老陈蔬菜", "好肉铺", "鲜鱼档", "果园鲜果", "阿婆干货"), shopNames(list));
        assertTrue(AppHost.texts(list).contains("关注35"));

        // Sorting by sale amount swaps 鲜鱼档 and 果园鲜果 and leaves the rest in place.
        list.findViewById(R.id.tv_sale_amount).performClick();
        AppHost.settle();
        assertEquals(Arrays.asList("老陈蔬菜", "好肉铺", "果园鲜果", "鲜鱼档", "阿婆干货"), shopNames(list));

        // row finds the list row showing that shop name, and its click opens shop 102.
        row(list.findViewById(R.id.swipe_target), "好肉铺").performClick();
        Intent shop = next();
        assertEquals(ShopDetailInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(102, shop.getIntExtra("shopId", 0));

        // The list's search bar opens the global search in shop mode.
        list.findViewById(R.id.rl_second_search).performClick();
        Intent search = next();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("shop", search.getStringExtra("mFlag"));
    }

    @Test
    public void shopHomeIsLikedItsGoodsAddedAndOpened() throws Exception {
        Activity shop = open(ARouter.getInstance().build("/app/shopDetail").withInt("shopId", 101));
        // Login happens after the shop page is open, before the like and add-to-cart clicks.
        login(shop);
        assertTrue(AppHost.texts(shop).toString(), AppHost.texts(shop).containsAll(Arrays.asList("老陈蔬菜", "35", "菜心")));
        // The shop home holds 10 goods.
        assertEquals(10, ((ShopDetailInfoActivity) shop).goodsList.size());
        assertTrue(AppHost.showsFetchedPicture(row(shop.findViewById(R.id.swipe_target), "菜心").findViewById(R.id.iv_goods_list)));

        // Collecting the shop shows the success toast and raises the shown follower count from 35
        // to 36.
        shop.findViewById(R.id.iv_collect).performClick();
        AppHost.settle();
        assertEquals(AppHost.app().getString(R.string.collect_shop_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(shop).contains("36"));

        row(shop.findViewById(R.id.swipe_target), "菜心").findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        // The 菜心 popup needs only the 1斤 spec, giving one cart line.
        addOne("1斤");
        assertEquals(Arrays.asList("菜心 1斤 x1"), serverCart(shop));

        AppHost.resume(shop);
        row(shop.findViewById(R.id.swipe_target), "生菜").performClick();
        Intent detail = next();
        assertEquals(GoodsDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("spuId", 0));
        // The in-shop search bar passes the shop id as mShopId.
        shop.findViewById(R.id.rl_second_search).performClick();
        assertEquals(101, next().getIntExtra("mShopId", 0));
    }

    @Test
    public void shopProfileOpensItsPicturesInTheViewer() throws Exception {
        Activity shop = open(ARouter.getInstance().build("/app/shopDetail").withInt("shopId", 102));
        // rl2 opens the shop info page, whose list holds three items.
        shop.findViewById(R.id.rl2).performClick();
        Activity info = AppHost.follow();
        assertEquals(ShopInfoActivity.class, info.getClass());
        assertTrue(AppHost.texts(info).contains("好肉铺"));
        RecyclerView rv = info.findViewById(R.id.swipe_target);
        assertEquals(3, rv.getAdapter().getItemCount());

        // The picture in item 2 opens the viewer with two pictures, showing index 1 first and one
        // dot per picture.
        rv.getChildAt(2).findViewById(R.id.iv_shop_item_info).performClick();
        Activity viewer = AppHost.follow();
        assertEquals(PictureViewerActivity.class, viewer.getClass());
        ViewPager pager = viewer.findViewById(R.id.view_pager_picture);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        ViewGroup dots = viewer.findViewById(R.id.ll_dot_container);
        assertEquals(2, dots.getChildCount());
    }

    @Test
    public void searchInsideAShopSuggestsFindsAndAddsToCart() throws Exception {
        Activity shop = open(ARouter.getInstance().build("/app/shopDetail").withInt("shopId", 101));
        login(shop);
        shop.findViewById(R.id.rl_second_search).performClick();
        SeekGoodsInShopActivity seek = (SeekGoodsInShopActivity) AppHost.follow();
        // The search page starts with all 10 of the shop's goods.
        assertEquals(10, seek.goodsList.size());

        ((EditText) seek.findViewById(R.id.et_search)).setText("菜");
        AppHost.settle();
        SeekView suggestions = seek.findViewById(R.id.seek_pager);
        // 菜 suggests three names in this order. Clicking index 1, 生菜, filters the list down to
        // that one goods.
        assertEquals(Arrays.asList("菜心", "生菜", "菠菜"), Arrays.asList(suggestions.getSeekAdapter().getItem(0),
                suggestions.getSeekAdapter().getItem(1), suggestions.getSeekAdapter().getItem(2)));
        suggestions.performItemClick(null, 1, 1);
        AppHost.settle();
        assertEquals(1, seek.goodsList.size());
        assertTrue(AppHost.texts(seek).contains("生菜"));

        row(seek.findViewById(R.id.swipe_target), "生菜").findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        addOne("1斤");
        assertEquals(Arrays.asList("生菜 1斤 x1"), serverCart(seek));
        // The badge on the search page shows the single added line.
        assertEquals("1", ((TextView) seek.findViewById(R.id.tv_cart_count)).getText().toString());
    }

    @Test
    public void goodsGroupListsTheShopsOfOneGoodsAndSortsByPrice() throws Exception {
        Activity group = open(ARouter.getInstance().build("/app/goodsGroup").withString("mGoodsName", "大蒜").withInt("mGoodsSpuIid", 1007));
        login(group);
        List<String> t = AppHost.texts(group);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("大蒜", "老陈蔬菜", "阿婆干货")));
        // Each click on ll_price flips the price order, so the top shop after the second click
        // differs from the top shop after the first.
        group.findViewById(R.id.ll_price).performClick();
        AppHost.settle();
        RecyclerView rv = group.findViewById(R.id.swipe_target);
        String first = ((TextView) rv.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString();
        group.findViewById(R.id.ll_price).performClick();
        AppHost.settle();
        assertFalse(first.equals(((TextView) rv.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString()));

        // A shop row opens goods detail and passes both the shop id and the spu id.
        row(group.findViewById(R.id.swipe_target), "老陈蔬菜").performClick();
        Intent detail = next();
        assertEquals(101, detail.getIntExtra("shopId", 0));
        assertEquals(1007, detail.getIntExtra("spuId", 0));
    }

    static List<String> shopNames(Activity list) {
        List<String> out = new ArrayList<>();
        // Reads names from the activity's shops field in list order. With no market that field
        // stays null and this loop would throw.
        for (com.talverix.b7buyer.model.ShopItem s : ((com.talverix.b7buyer.view.ShopsActivity) list).shops) out.add(s.getShopName());
        return out;
    }

    static GoodsDetailInfoActivity detail(int shop, int spu) throws Exception {
        // Opens goods detail for one shop and spu through the router.
        return (GoodsDetailInfoActivity) open(ARouter.getInstance().build("/app/goodDetail").withInt("shopId", shop).withInt("spuId", spu));
    }

    @Test
    public void goodsDetailShowsCommentsRecipesCouponAndIsLikedAndAdded() throws Exception {
        GoodsDetailInfoActivity d = detail(102, 2001);
        login(d);
        // The page is opened again after login, so the new page loads with the buyer's session.
        d = detail(102, 2001);
        List<String> t = AppHost.texts(d);
        assertTrue(t.toString(), t.containsAll(Arrays.asList("五花肉", "好肉铺")));
        RecyclerView recipes = d.findViewById(R.id.rv_recommend);
        // One recipe uses this goods, 红烧肉.
        assertEquals(1, recipes.getAdapter().getItemCount());
        assertTrue(AppHost.texts(d).contains("红烧肉"));

        // ll_good_comment switches swipe_target to the comment list.
        d.findViewById(R.id.ll_good_comment).performClick();
        AppHost.settle();
        ListView comments = d.findViewById(R.id.swipe_target);
        assertTrue(comments.getAdapter().getCount() > 0);

        // Two coupons. Taking the first shows the success toast and removes it from the pager,
        // leaving one.
        ViewPager coupons = d.findViewById(R.id.view_pager_coupon);
        assertEquals(2, coupons.getAdapter().getCount());
        coupons.getChildAt(0).performClick();
        AppHost.settle();
        assertEquals(AppHost.app().getString(R.string.get_coupon_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, coupons.getAdapter().getCount());

        d.findViewById(R.id.btn_collect).performClick();
        AppHost.settle();
        assertEquals(AppHost.app().getString(R.string.collect_goods_susses), ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.tv_add_cart).performClick();
        AppHost.settle();
        // This goods needs both a spec and an attribute picked before it can be added.
        addOne("1斤", "整块");
        assertEquals(Arrays.asList("五花肉 1斤 x1"), serverCart(d));
        assertEquals("1", ((TextView) d.findViewById(R.id.tv_cart_count1)).getText().toString());

        // rl_more passes the spu as mGoodsSpuID, and btn_shop passes shop 102.
        d.findViewById(R.id.rl_more).performClick();
        assertEquals(2001, next().getIntExtra("mGoodsSpuID", 0));
        d.findViewById(R.id.btn_shop).performClick();
        assertEquals(102, next().getIntExtra("shopId", 0));
    }

    @Test
    public void shopOpenedFromSplashGoesHomeOnBackAndNoMarketShowsEmptyList() throws Exception {
        Activity shop = open(ARouter.getInstance().build("/app/shopDetail").withInt("shopId", 101).withBoolean("isFromSplash", true));
        // Opened with isFromSplash, the back button starts MainActivity and finishes the shop
        // page.
        shop.onBackPressed();
        assertEquals("com.talverix.b7buyer.view.MainActivity", next().getComponent().getClassName());
        assertTrue(shop.isFinishing());

        // Market 0: the shop list shows its empty view and never fills shops.
        AppSession.setMarketIid(0);
        com.talverix.b7buyer.view.ShopsActivity list = (com.talverix.b7buyer.view.ShopsActivity) open(ARouter.getInstance().build("/app/shoplist"));
        assertEquals(View.VISIBLE, list.nullView.getVisibility());
        assertEquals(null, list.shops);
    }

    @Test
    public void goodsDetailKeepsTheCartClosedWhenTheMarketChanged() throws Exception {
        GoodsDetailInfoActivity d = detail(101, 1001);
        // Auto-locate is turned on only after the page opened. The cart button then shows the
        // market-changed toast and starts nothing.
        AppSession.setAutoLocate(true);
        d.findViewById(R.id.rl_buy_car).performClick();
        assertEquals(AppHost.app().getString(R.string.market_already_change), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());
    }

    @Test
    public void goodsWithoutVideoShowsAnErrorAndGoodsWithOnePlaysIt() throws Exception {
        GoodsDetailInfoActivity d = detail(101, 1001);
        // Goods 1001 has no video: the error toast shows and nothing starts.
        d.findViewById(R.id.iv_video).performClick();
        assertEquals("视频路径异常", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());

        // Goods 3001 of shop 103 shows the video button, and the player plays video/3001.mp4 from
        // the server URL.
        GoodsDetailInfoActivity fish = detail(103, 3001);
        assertTrue(fish.findViewById(R.id.iv_video).isShown());
        fish.findViewById(R.id.iv_video).performClick();
        Activity video = AppHost.follow();
        fm.jiecao.jcvideoplayer_lib.JCVideoPlayer player = video.findViewById(R.id.video_player);
        assertEquals(AppConfig.getServerUrl() + "video/3001.mp4", player.url);
    }

    // A page reports entering and leaving; back on it, it shows the cart count the server has.
    @Test
    public void shopHomeReportsItsVisitAndShowsTheNewCartCountOnReturn() throws Exception {
        Activity shop = open(ARouter.getInstance().build("/app/shopDetail").withInt("shopId", 101));
        login(shop);
        // The newest server log line is the enter report of the shop home.
        assertEquals("档口主页 进入页面", StubServer.logs().get(StubServer.logs().size() - 1));
        AppHost.call(cb -> new BuyerApi().addCart(shop, 101, 101001, 2, cb));   // added on another page
        AppHost.resume(shop);
        List<String> logs = StubServer.logs();   // the two reports travel on their own, in either order
        // Because of that, only the last two entries are compared, and as a set.
        assertTrue(logs.toString(), logs.subList(logs.size() - 2, logs.size()).containsAll(Arrays.asList("档口主页 退出页面", "档口主页 进入页面")));
        // The badge shows 2, the amount added through the API, reloaded on resume.
        assertEquals("2", ((TextView) shop.findViewById(R.id.tv_cart_count)).getText().toString());
        // The 购物车 view is worked through AppHost.touch, and it opens the cart.
        AppHost.touch(find(shop.getWindow().getDecorView(), "购物车"));
        assertEquals(CartActivity.class.getName(), next().getComponent().getClassName());
    }
}
