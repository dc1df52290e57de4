/*
 * Exercises the app-wide search screen under Robolectric against AppHost's local server. It covers
 * the suggestions for a keyword, the goods and shop result tabs, adding a result to the cart, and
 * the SQLite history that SearchHistoryStore reads back. Every test opens the screen through
 * search, which sets the mode flag, logs the buyer in and returns the popup view where all fields
 * live. second and rows then read the result panel from that view.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.view.ShopDetailInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.talverix.b7buyer.host.AppHost.find;
import static com.talverix.b7buyer.host.AppHost.next;
import static com.talverix.b7buyer.host.AppHost.popup;
import static com.talverix.b7buyer.ShopsGoodsTest.open;
import static com.talverix.b7buyer.ShopsGoodsTest.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Global search for goods and shops, with its history kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        AppSession.setMarketIid(1);
        // the user works the screen by touch
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Clears earlier activity starts so that next() returns null unless this test started
        // something.
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    private static View search(String flag) throws Exception {
        // mFlag picks the starting mode, "goods" or "shop" here. Login happens after the screen is
        // open.
        Activity a = open(ARouter.getInstance().build("/app/search").withString("mFlag", flag));
        ShopsGoodsTest.login(a);
        return popup();
    }

    private static View second(View p) {
        // Climbs from the results list to the enclosing SecondSearchView, whose visibility shows
        // whether a search ran.
        View v = p.findViewById(R.id.rv_second_search);
        while (!(v instanceof com.talverix.b7buyer.view.ui.SecondSearchView)) v = (View) v.getParent();
        return v;
    }

    private static int rows(View p) {
        // The adapter holds one item besides the results, so three results give a count of 4 and
        // this returns 3.
        return ((RecyclerView) p.findViewById(R.id.rv_second_search)).getAdapter().getItemCount() - 1;
    }

    @Test
    public void searchFindsGoodsThenShopsAndKeepsHistory() throws Exception {
        View p = search("goods");
        EditText edit = p.findViewById(R.id.et_search);
        edit.requestFocus();
        // 菜 matches three suggestions.
        edit.setText("菜");
        AppHost.settle();
        RecyclerView suggestions = p.findViewById(R.id.rv_search);
        assertEquals(3, suggestions.getAdapter().getItemCount());

        // tv_search submits the keyword: the result panel turns visible and shows three goods
        // rows.
        p.findViewById(R.id.tv_search).performClick();
        AppHost.settle();
        assertEquals(View.VISIBLE, second(p).getVisibility());
        assertEquals(3, rows(p));

        RecyclerView results = p.findViewById(R.id.rv_second_search);
        // rl_add on the first result opens the spec popup. Picking 1斤 and adding gives one server
        // cart line and a badge of 1.
        results.getChildAt(0).findViewById(R.id.rl_add).performClick();
        AppHost.settle();
        View add = popup();
        find(add, "1斤").performClick();
        add.findViewById(R.id.btn_add_cart).performClick();
        AppHost.settle();
        // The popup's context is the search Activity, which serverCart needs.
        assertEquals(1, serverCart((Activity) p.getContext()).size());
        assertEquals("1", ((TextView) p.findViewById(R.id.tv_cart_count)).getText().toString());

        // ll_second_shop runs the same keyword against shops. One shop matches, and its row opens
        // shop 101.
        p.findViewById(R.id.ll_second_shop).performClick();
        AppHost.settle();
        assertEquals(1, rows(p));
        results.getChildAt(0).performClick();
        Intent shop = next();
        assertEquals(ShopDetailInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(101, shop.getIntExtra("shopId", 0));

        View again = search("shop");
        // A new search screen, this time in shop mode, still lists 菜 in its history, so the first
        // search was saved to the database.
        assertNotNull(find(again.findViewById(R.id.ll_history_search_container), "菜"));
    }

    @Test
    public void historyDatabaseOfVersionOneIsUpgraded() {
        // Builds buyer.db by hand at version 1, with both history tables, before
        // SearchHistoryStore first opens it.
        android.database.sqlite.SQLiteDatabase old = AppHost.app().openOrCreateDatabase("buyer.db", 0, null);
        old.execSQL("create table searchResults(_id integer primary key autoincrement,searchinfo text unique,full text);");
        old.execSQL("create table cookBook(_id integer primary key autoincrement,searchinfo text unique,full text);");
        old.setVersion(1);
        old.close();
        // Opening the store on that file has to upgrade it. Afterwards an insert into
        // searchResults reads back, and cookBook is empty.
        com.talverix.b7buyer.util.SearchHistoryStore store = new com.talverix.b7buyer.util.SearchHistoryStore(AppHost.app());
        store.insertSearch("菜心", "菜心", "searchResults");
        assertEquals(java.util.Arrays.asList("菜心"), store.getSearchInfos("searchResults"));
        assertEquals(0, store.getSearchInfos("cookBook").size());
    }

    @Test
    public void emptyKeywordSearchesNothing() throws Exception {
        View p = search("goods");
        ((EditText) p.findViewById(R.id.et_search)).setText("  ");
        p.findViewById(R.id.tv_search).performClick();
        AppHost.settle();
        assertEquals(View.GONE, second(p).getVisibility());
        assertNull(next());
    }
}
