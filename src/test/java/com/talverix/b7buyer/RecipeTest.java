/*
 * Exercises the recipe screens under Robolectric against the server that AppHost starts before
 * each test: browsing by category, keyword search with its history, a recipe's detail with liking
 * and buying ingredients, listing, replying to and deleting comments, and publishing a comment
 * with photos. Each test opens a screen through an ARouter path via ShopsGoodsTest.open, clicks
 * its views, then runs queued work with AppHost.settle before asserting. Results are checked both
 * on screen and on the server through reply, which sends a raw action outside any screen. Started
 * activities are read back with next, so setUp empties that queue first.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lidong.photopicker.PhotoPickerActivity;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.model.CookbookDetail;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.util.SearchHistoryStore;
import com.talverix.b7buyer.view.CookBookActivity;
import com.talverix.b7buyer.view.CookBookRecommendActivity;
import com.talverix.b7buyer.view.CookBooksActivity;
import com.talverix.b7buyer.view.CookCommentDetailInfoActivity;
import com.talverix.b7buyer.view.LoginActivity;
import com.talverix.b7buyer.view.PictureViewerActivity;
import com.talverix.b7buyer.view.PublishCookCommentActivity;
import com.talverix.b7buyer.view.SearchCookbookActivity;
import com.talverix.b7buyer.view.ui.MyRatingBar;
import com.talverix.b7core.AppConfig;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talverix.b7buyer.host.AppHost.find;
import static com.talverix.b7buyer.host.AppHost.next;
import static com.talverix.b7buyer.host.AppHost.popup;
import static com.talverix.b7buyer.ShopsGoodsTest.open;
import static com.talverix.b7buyer.ShopsGoodsTest.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recipes by category and by search, a recipe's detail, its comments, publishing one with photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecipeTest {
    /**
     * Passed to AppHost.login when a test logs in from a page that first sent the user to the
     * login screen.
     */
    private static final String SEED = "13800000001";

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        // Market 1 matches the market_iid that reply sends, so direct queries see the same data as
        // the screens.
        AppSession.setMarketIid(1);
        // Without this, next() could return an activity started by an earlier test.
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    /**
     * Builds a bare activity only as a context for logging in; some tests reuse it as the context
     * for reply or addCart after the screen under test is open.
     */
    private static Activity loggedIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShopsGoodsTest.login(host);
        return host;
    }

    /** A tap on the list row that shows the text. */
    private static void tapRow(Activity a, String text) {
        // The text is usually drawn by a child of the row, so the loop climbs to the first
        // ancestor that has a click listener and taps that.
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHost.settle();
    }

    private static View row(Activity a, int listId, int position) {
        RecyclerView list = a.findViewById(listId);
        // Pictures arrive on their own threads, after the settle: one that grows a row above can
        // push this row out again, so scroll again (three times at most) until it is laid out.
        int scrolls = 0;
        do {
            list.scrollToPosition(position);
            AppHost.settle();
        } while (list.findViewHolderForAdapterPosition(position) == null && ++scrolls < 3);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the adapter index of the first detail row whose goods has this name, or -1; rows
     * with no goods are skipped by the null check.
     */
    private static int goodsRow(CookBookActivity book, String name) {
        List<CookbookDetail> rows = book.getAdapter().getItems();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getGoods() != null && name.equals(rows.get(i).getGoods().getName())) return i;
        }
        return -1;
    }

    /**
     * The one-element array lets the anonymous callback hand its response out; either callback
     * stores the response, so a failure reply is returned just like a success.
     */
    private static JsonObject reply(Activity a, String action, String key, int id) {
        final JsonObject[] out = new JsonObject[1];
        JsonObject params = new JsonObject();
        params.put("action", action);
        params.put(key, id);
        params.put("market_iid", 1);
        new BuyerApi().submitParams(a, params.toMap(), new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject r) {
                out[0] = r;
            }

            @Override
            public void onFailure(JsonObject r) {
                out[0] = r;
            }
        });
        // The callback arrives only after queued work runs; before the settle the result would
        // still be null.
        AppHost.settle();
        return out[0];
    }

    @Test
    public void recipesListByCategoryAndOpen() throws Exception {
        CookBooksActivity list = (CookBooksActivity) open(ARouter.getInstance().build("/app/recipeList"));
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("家常菜", "汤羹", "海鲜", "红烧肉", "番茄炒蛋")));
        // This recipe belongs to the second category, so it is absent until that tab is chosen.
        assertFalse(texts.contains("排骨汤"));
        ((ViewGroup) list.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        AppHost.settle();
        tapRow(list, "排骨汤");
        Intent recipe = next();
        assertEquals(CookBookActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(4, recipe.getIntExtra("mCookbookId", 0));
        list.searchView.performClick();
        assertEquals(SearchCookbookActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void recipeSearchSuggestsFindsAndKeepsHistory() throws Exception {
        // The search screen opens as a popup, so its views are looked up in popup() rather than in
        // an activity.
        open(ARouter.getInstance().build("/app/searchFirstCookbook"));
        View p = popup();
        EditText edit = p.findViewById(R.id.et_search);
        // Typing and then clearing a keyword leaves the field empty, the state in which the
        // hot-search container is checked.
        edit.setText("红");
        edit.setText("");
        AppHost.settle();
        assertTrue(find(p.findViewById(R.id.ll_hot_search_container), "番茄炒蛋") != null);
        edit.setText("红烧");
        AppHost.settle();
        // The partial keyword is expected to yield exactly one suggestion.
        assertEquals(1, ((RecyclerView) p.findViewById(R.id.rv_search)).getAdapter().getItemCount());
        p.findViewById(R.id.tv_search).performClick();
        AppHost.settle();
        RecyclerView results = p.findViewById(R.id.recycler_cookbook_search);
        assertEquals("红烧肉", ((TextView) results.getChildAt(0).findViewById(R.id.tv_recipe_name)).getText().toString());
        results.getChildAt(0).performClick();
        assertEquals(1, next().getIntExtra("mCookbookId", 0));
        // Only the submitted keyword is kept in history under the "cookBook" key; the typed and
        // cleared single character is not stored.
        assertEquals(Arrays.asList("红烧"), new SearchHistoryStore(AppHost.app()).getSearchInfos("cookBook"));
    }

    @Test
    public void emptyRecipeKeywordSearchesNothing() throws Exception {
        open(ARouter.getInstance().build("/app/searchFirstCookbook"));
        View p = popup();
        ((EditText) p.findViewById(R.id.et_search)).setText("  ");
        p.findViewById(R.id.tv_search).performClick();
        AppHost.settle();
        assertFalse(p.findViewById(R.id.recycler_cookbook_search).isShown());
        assertEquals(0, new SearchHistoryStore(AppHost.app()).getSearchInfos("cookBook").size());
    }

    @Test
    public void recipeIsLikedAndItsIngredientsBought() throws Exception {
        loggedIn();
        CookBookActivity book = (CookBookActivity) open(ARouter.getInstance().build("/app/cookbook").withInt("mCookbookId", 1));
        assertTrue(AppHost.texts(book).contains("红烧肉"));
        assertEquals("¥16.80起", ((TextView) book.findViewById(R.id.tv_buy_price1)).getText().toString());

        // Each tap toggles the like: the first makes the server's liked total 1, the second brings
        // it back to 0.
        book.collectView.performClick();
        AppHost.settle();
        assertEquals("收藏菜谱成功", ShadowToast.getTextOfLatestToast());
        // Offset 0 asks for the first page; total_amount counts every liked recipe, not just that
        // page.
        assertEquals(1, reply(book, "get_cookbook_like_list", "offset", 0).getInt("total_amount"));
        book.collectView.performClick();
        AppHost.settle();
        assertEquals(0, reply(book, "get_cookbook_like_list", "offset", 0).getInt("total_amount"));

        // The buy bar opens a sheet of the main ingredients; buying from it adds one unit of each
        // listed item to the cart.
        book.buyLayout.performClick();
        AppHost.settle();
        View sheet = popup();
        assertTrue(find(sheet, "五花肉") != null && find(sheet, "主要食材") != null);
        assertEquals("共 ¥16.80", ((TextView) sheet.findViewById(R.id.tv_money)).getText().toString());
        sheet.findViewById(R.id.rl_buy).performClick();
        AppHost.settle();
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("五花肉 1斤 x1"), serverCart(book));

        // Adds a single ingredient through the cart button on its own row, then picks its spec in
        // the popup that appears.
        row(book, R.id.cook_book_recycler, goodsRow(book, "生姜")).findViewById(R.id.iv_add_cart).performClick();
        AppHost.settle();
        View add = popup();
        find(add, "1斤").performClick();
        add.findViewById(R.id.btn_add_cart).performClick();
        AppHost.settle();
        assertTrue(serverCart(book).contains("生姜 1斤 x1"));
        // Two cart lines of quantity one each, so the badge reads 2.
        assertEquals("2", ((TextView) book.findViewById(R.id.tv_cart_count)).getText().toString());
        boolean purchase = false;
        // The |= keeps the flag true once any logged line under this tag starts with the purchase
        // event.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) purchase |= item.msg.startsWith("event purchase");
        assertTrue(purchase);
    }

    @Test
    public void recipesForAGoodsOpenTheRecipe() throws Exception {
        // The recommendation page for goods SPU 1008 is expected to list only recipes that use it.
        CookBookRecommendActivity page = (CookBookRecommendActivity) open(ARouter.getInstance()
                .build("/app/cookbookRecommend").withInt("mGoodsSpuID", 1008));
        List<String> texts = AppHost.texts(page);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("红烧肉", "清蒸鲈鱼", "排骨汤")));
        assertFalse(texts.contains("番茄炒蛋"));
        tapRow(page, "清蒸鲈鱼");
        assertEquals(2, next().getIntExtra("mCookbookId", 0));
        page.moreView.performClick();
        assertEquals(CookBooksActivity.class.getName(), next().getComponent().getClassName());
    }

    /** How often the stand-in has counted a view of this recipe. */
    private static int views(Activity a, int cookbookId) {
        // Reads only the first page of recipes; a recipe not on that page gives -1.
        JsonArray list = reply(a, "get_cookbook_list", "offset", 0).getJsonArray("data");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJsonObject(i).getInt("cookbook_iid") == cookbookId) return list.getJsonObject(i).getInt("hit_amount");
        }
        return -1;
    }

    // Opening a recipe loads it once (one view, each comment once); coming back reloads the cart count.
    @Test
    public void recipeLoadsOnceWhenOpenedAndRefreshesOnReturn() throws Exception {
        Activity host = loggedIn();
        // The baseline is read before opening so the check stays relative to whatever earlier
        // views were counted.
        int before = views(host, 1);
        CookBookActivity book = (CookBookActivity) open(ARouter.getInstance().build("/app/cookbook").withInt("mCookbookId", 1));
        // Exactly one more view shows the screen fetched the recipe once on opening.
        assertEquals(before + 1, views(host, 1));
        // The comment section: its title (type 7), each comment (8), the link to all comments (9).
        List<String> section = new ArrayList<>();
        List<CookbookDetail> rows = book.getAdapter().getItems();
        for (CookbookDetail row : rows) {
            // Only view types 7 and above form the comment section; type 8 rows carry a comment,
            // so they are listed by id.
            if (row.getViewType() >= 7) section.add(row.getViewType() == 8 ? "comment " + row.getComment().getCommentId() : "type " + row.getViewType());
        }
        // A single comment row shows the comments were not appended twice.
        assertEquals(Arrays.asList("type 7", "comment 1", "type 9"), section);

        TextView cartCount = book.findViewById(R.id.tv_cart_count);
        int had = Integer.parseInt(cartCount.getText().toString());
        // Three units are added on the server without the screen's knowledge, so only a reload on
        // resume can show them.
        AppHost.call(cb -> new BuyerApi().addCart(host, 101, 101001, 3, cb));
        AppHost.resume(book);
        assertEquals(String.valueOf(had + 3), cartCount.getText().toString());
    }

    @Test
    public void allCommentsAskToLogInThenOpenTheComment() throws Exception {
        // Opened without logging in, so the first reply tap must go to the login screen.
        Activity page = open(ARouter.getInstance().build("/app/allcomment").withInt("mCookbookId", 1));
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList("照着做成功了", "谢谢分享")));
        assertEquals(5f, ((MyRatingBar) page.findViewById(R.id.rating_bar)).getRating(), 0f);   // score 50
        page.findViewById(R.id.btn_reply).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        AppHost.login(page, SEED);
        // After login, the same tap opens the detail of comment 1 as a popup (isPop true).
        page.findViewById(R.id.btn_reply).performClick();
        Intent detail = next();
        assertEquals(CookCommentDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("mCommentId", 0));
        assertTrue(detail.getBooleanExtra("isPop", false));
        ((ViewGroup) page.findViewById(R.id.ll_container)).getChildAt(0).performClick();
        assertEquals(PictureViewerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void replyIsAddedAndDeletedThenTheCommentDeleted() throws Exception {
        Activity host = loggedIn();
        CookCommentDetailInfoActivity page = (CookCommentDetailInfoActivity) open(ARouter.getInstance()
                .build("/app/CommentDetailInfo").withInt("mCommentId", 1).withBoolean("isPop", true));
        // Three rows before the reply is sent; the comment itself is row 0.
        assertEquals(3, page.getAdapter().getItemCount());
        page.commentInput.setText("学会了");
        page.sendButton.performClick();
        AppHost.settle();
        // The new reply is expected at index 2.
        assertEquals("学会了", page.getAdapter().getItems().get(2).getContent());

        // Tapping the reply row opens a popup whose delete option removes it, bringing the count
        // back to 3.
        row(page, R.id.recycler_comment_detail, 2).performClick();
        AppHost.settle();
        popup().findViewById(R.id.tv_delete).performClick();
        AppHost.settle();
        assertEquals(3, page.getAdapter().getItemCount());

        // Deleting the comment from its own row asks for confirmation in a dialog; once confirmed
        // the page finishes and recipe 1 has no comments left on the server.
        row(page, R.id.recycler_comment_detail, 0).findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        AppHost.settle();
        assertTrue(page.isFinishing());
        assertEquals(0, reply(host, "get_cookbook_comment_list", "cookbook_iid", 1).getJsonArray("data").size());
    }

    /**
     * The picker result carries only file paths, so real files must exist; PNG is lossless, so the
     * quality argument has no effect and the pixel size is exact.
     */
    private static File photo(String name, int w, int h) throws Exception {
        File f = new File(AppHost.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void commentWithTwoPhotosIsPublishedAndItsPhotosLoadBack() throws Exception {
        loggedIn();
        CookBookActivity book = (CookBookActivity) open(ARouter.getInstance().build("/app/cookbook").withInt("mCookbookId", 1));
        int title = 0;
        while (book.getAdapter().getItemViewType(title) != 7) title++;
        row(book, R.id.cook_book_recycler, title).findViewById(R.id.tv_write_comment).performClick();
        PublishCookCommentActivity page = (PublishCookCommentActivity) AppHost.follow();
        find(page.tagContainer, "好吃").performClick();
        page.contentEdit.setText("很好吃");
        // The first grid cell starts the photo picker for a result instead of showing a photo.
        page.imageGrid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        File[] files = {photo("a.png", 1600, 900), photo("b.png", 300, 400)};
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(files[0].getPath(), files[1].getPath()));
        // Feeds back the picker's result with both paths under "select_result", as if the user had
        // chosen them.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        page.submitButton.performClick();
        // The upload finishes over several rounds of queued work, so this settles up to 50 times
        // until the page closes.
        for (int i = 0; i < 50 && !page.isFinishing(); i++) AppHost.settle();
        assertTrue(page.isFinishing());
        // The chosen file on disk must stay at its full 1600 pixels; only the uploaded copy may
        // differ.
        assertEquals(1600, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        JsonArray comments = reply(book, "get_cookbook_comment_list", "cookbook_iid", 1).getJsonArray("data");
        // The new comment joins the one already there and comes first in the list.
        assertEquals(2, comments.size());
        JsonObject comment = comments.getJsonObject(0);
        assertEquals("很好吃", comment.getString("content"));
        assertEquals("好吃", comment.getString("keyword"));
        // No rating is touched here, so 50 is the score the publish screen sends when left as it
        // is.
        assertEquals(50, comment.getInt("score"));
        JsonArray images = comment.getJsonArray("images");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            // the photo address is fixed when the app starts; this run's server may have another port
            String url = images.getString(i);
            assertTrue(url, url.startsWith(AppConfig.PHOTO_BASE_URL));
            // Keeps the path from "photo/" on and fetches it from this run's server address.
            try (InputStream in = new URL(AppConfig.getServerUrl() + url.substring(url.indexOf("photo/"))).openStream()) {
                // The image whose URL ends in "-0" comes from the 1600-pixel photo and must arrive
                // 1200 wide; the 300-pixel photo must arrive at its own width, unenlarged.
                assertEquals(url, url.endsWith("-0") ? 1200 : 300, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        loggedIn();
        PublishCookCommentActivity page = (PublishCookCommentActivity) open(ARouter.getInstance()
                .build("/app/publish_cook_comment").withInt("mCookbookId", 1));
        // With no text and no photo the submit shows a toast, the page stays open, and the server
        // still holds only the one existing comment.
        page.submitButton.performClick();
        AppHost.settle();
        assertEquals("请至少选择图片或者填写评价", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(1, reply(page, "get_cookbook_comment_list", "cookbook_iid", 1).getJsonArray("data").size());
    }
}
