/*
 * Robolectric tests of the buyer's shipping-address screens: the address list, the add and edit
 * form, the map picker and the summon screen. Each test starts a fresh server, logs the seed buyer
 * in on a bare host Activity, routes to the real screens and follows each Activity they start.
 * Outcomes are checked by reading the address list back through BuyerApi, not only from the UI.
 * Screens opened for a result are finished by the test, and deliver hands their result back by
 * hand. AppHost.settle follows every step that posts work, so callbacks have run before any
 * assertion.
 */
package com.talverix.b7buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talverix.b7buyer.host.AppHost;
import com.talverix.b7buyer.model.ShippingAddress;
import com.talverix.b7buyer.server.StubServer;
import com.talverix.b7buyer.util.BuyerApi;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7buyer.util.Router;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static com.talverix.b7buyer.host.AppHost.click;
import static com.talverix.b7buyer.host.AppHost.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, the map picker and summon, each change read back from the server. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Plain Activity used as the Context for login, for BuyerApi calls and for
     * startActivityForResult in open. It is rebuilt for every test.
     */
    private Activity host;

    /**
     * Order matters here: the server must be running before login posts to it. Permissions and an
     * enabled GPS provider are set up before any map screen asks for a location, so that fix has a
     * provider to feed.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AppHost.login(host, "13800000001");
    }

    /**
     * The seed buyer starts with one address, so after addAddress the list has rows 0 and 1.
     * Opened from the "mine" entry, a tap on row 1 makes that row the default, and the server then
     * lists it first with is_default 1. Deleting it through the swipe menu and the confirm dialog
     * leaves one address on the server and one item in the adapter.
     */
    @Test
    public void listMakesDefaultAndDeletes() throws Exception {
        addAddress("李女士", "广州市天河区天河南二路", 113.3298, 23.1345);
        ARouter.getInstance().build("/app/myAddress").withBoolean("isFromMine", true).navigation();
        Activity list = AppHost.follow();
        click(row(list, 1));
        JsonObject first = addresses().getJsonObject(0);
        assertEquals("李女士", first.getString("person_name"));
        assertEquals(1, first.getInt("is_default"));
        // The delete button can only be reached once the swipe has opened the row's menu. The
        // click goes to the parent of the 删除 text view, not to the text itself.
        swipeLeft(list.findViewById(R.id.swipe_target), row(list, 1));
        click((View) find(row(list, 1), "删除").getParent());
        // rl_enter confirms the dialog. settle then lets the delete request and the list refresh
        // finish before both counts are read.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_enter).performClick();
        AppHost.settle();
        assertEquals(1, addresses().size());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    /**
     * Opened without isFromMine and with request code 3, a tap picks the address. The list
     * finishes with result code 3 and the chosen ShippingAddress under address_item. Its row_iid
     * matches the server's first row, which shows the picked address also became the default.
     */
    @Test
    public void listOpenedFromHomeReturnsTheNewDefault() throws Exception {
        addAddress("李女士", "广州市天河区天河南二路", 113.3298, 23.1345);
        Activity list = open(ARouter.getInstance().build("/app/myAddress"), 3);
        click(row(list, 1));
        assertEquals(3, shadowOf(list).getResultCode());
        ShippingAddress picked = (ShippingAddress) shadowOf(list).getResultIntent().getSerializableExtra("address_item");
        assertEquals("李女士", picked.getName());
        assertEquals(picked.getRowIid(), addresses().getJsonObject(0).getInt("row_iid"));
    }

    /**
     * The tap on row 1, the newly added address, leaves the choose screen open. Row 0, the seed
     * default, is accepted and returned with result code 4 under the "address" key, and its
     * row_iid matches the server's first row.
     */
    @Test
    public void choosesOrderAddressInDeliveryRange() throws Exception {
        addAddress("李女士", "北京市东城区东长安街", 116.397755, 39.903182);
        Activity choose = open(ARouter.getInstance().build("/app/addressChoose"), 4);
        click(row(choose, 1));
        assertFalse(choose.isFinishing());
        click(row(choose, 0));
        assertEquals(4, shadowOf(choose).getResultCode());
        ShippingAddress picked = (ShippingAddress) shadowOf(choose).getResultIntent().getSerializableExtra("address");
        assertEquals(addresses().getJsonObject(0).getInt("row_iid"), picked.getRowIid());
    }

    /**
     * Edits the seed's default address from the list's edit icon. The clear buttons are driven
     * with AppHost.touch rather than click. The name field is touched first, which makes its clear
     * button the shown one. The phone field is checked after each clear to prove that clearing one
     * field leaves the other alone.
     */
    @Test
    public void editsAddress() throws Exception {
        ARouter.getInstance().build("/app/myAddress").withBoolean("isFromMine", true).navigation();
        Activity list = AppHost.follow();
        row(list, 0).findViewById(R.id.iv_edit).performClick();
        Activity edit = AppHost.follow();
        EditText name = edit.findViewById(R.id.et_name);
        EditText phone = edit.findViewById(R.id.et_phone);
        assertEquals("王先生", name.getText().toString());
        // The default address offers no default switch; a hidden clear takes no touch, a shown one clears its own field.
        assertFalse(edit.findViewById(R.id.sv_picture).isShown());
        AppHost.touch(edit.findViewById(R.id.btn_phone_delete));
        assertEquals("13800000001", phone.getText().toString());
        AppHost.touch(name);
        AppHost.touch(edit.findViewById(R.id.btn_name_delete));
        assertEquals("", name.getText().toString());
        assertEquals("13800000001", phone.getText().toString());
        name.setText("赵先生");
        // Saving finishes the edit screen. The edited row stays first on the server, so the new
        // name is read at index 0.
        click(edit.findViewById(R.id.btn_create_address));
        assertTrue(edit.isFinishing());
        assertEquals("赵先生", addresses().getJsonObject(0).getString("person_name"));
    }

    /**
     * Builds a new address through the list, the add form and then the map, where row 0 is the
     * nearest place once fix has run. The map's result is delivered back to the form by hand. The
     * server then holds two addresses, with the new one second, is_default 0, and the picked
     * place's name as address_desc.
     */
    @Test
    public void addsAddressPickedOnMapAndTyped() throws Exception {
        ARouter.getInstance().build("/app/myAddress").withBoolean("isFromMine", true).navigation();
        Activity list = AppHost.follow();
        click(list.findViewById(R.id.rl_address_add));
        Activity edit = AppHost.follow();
        click(edit.findViewById(R.id.rl_address));
        Activity map = AppHost.follow();
        fix(map);
        click(row(map, 0));
        deliver(map, edit);
        ((EditText) edit.findViewById(R.id.et_name)).setText("陈女士");
        // With the name and the map place set but the house field still empty, saving is not yet
        // enabled.
        assertFalse(edit.findViewById(R.id.btn_create_address).isEnabled());
        ((EditText) edit.findViewById(R.id.et_house)).setText("8栋802");
        AppHost.touch(edit.findViewById(R.id.sv_picture));   // not the default: listed after it
        click(edit.findViewById(R.id.btn_create_address));
        JsonArray all = addresses();
        assertEquals(2, all.size());
        assertEquals("陈女士", all.getJsonObject(1).getString("person_name"));
        assertEquals(0, all.getJsonObject(1).getInt("is_default"));
        assertEquals("天河南小区", all.getJsonObject(1).getString("address_desc"));
    }

    /**
     * Opened from the home web entry with request code 11. A keyword search is scoped to the
     * chosen city: after the first city in the popup is picked, that city's results show and the
     * other city's hospital does not. Tapping such a result leaves the map open. The first result
     * of the second keyword does finish it, returning code 11 with the place's adCode and area.
     */
    @Test
    public void mapSearchesByKeywordAndCityAndReturnsAPlaceWithAMarket() throws Exception {
        Activity map = open(ARouter.getInstance().build("/app/map").withBoolean("isFromHomeWeb", true), 11);
        fix(map);
        ((EditText) map.findViewById(R.id.et_search)).setText("医院");
        // The text change alone starts the search, and settle lets it finish before the city is
        // switched.
        AppHost.settle();
        click(map.findViewById(R.id.tv_city));
        ListView cities = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_address);
        // The item listener is handed a null view and position 0, so it must work from the
        // position alone.
        cities.performItemClick(null, 0, 0);
        AppHost.settle();
        assertTrue(AppHost.texts(map).contains("北京协和医院"));
        assertFalse(AppHost.texts(map).contains("中山大学附属第三医院"));
        click(row(map, 0));
        assertFalse(map.isFinishing());
        ((EditText) map.findViewById(R.id.et_search)).setText("天河城");
        AppHost.settle();
        click(row(map, 0));
        assertEquals(11, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals("440106", picked.getStringExtra("adCode"));
        assertEquals("广东省广州市天河区", picked.getStringExtra("area"));
    }

    /**
     * Opens the summon screen through the app Router with isRemoveSelf 0. A place is picked on the
     * map by keyword with no location fix, delivered back, and submitted. StubServer.lastVote then
     * shows the submitted market_adcode and an address containing the picked place's name.
     */
    @Test
    public void summonSubmitsAPlacePickedOnMap() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("isRemoveSelf", 0);
        Router.getInstance().route(host, "summon", params);
        Activity summon = AppHost.follow();
        click(summon.findViewById(R.id.rl_address));
        Activity map = AppHost.follow();
        // a word that names no place, searched before any location fix, leaves the page as it is
        ((EditText) map.findViewById(R.id.et_search)).setText("无此地方");
        AppHost.settle();
        assertFalse(map.isFinishing());
        ((EditText) map.findViewById(R.id.et_search)).setText("人民广场");
        AppHost.settle();
        click(row(map, 0));
        deliver(map, summon);
        click(summon.findViewById(R.id.btn_enter));
        assertTrue(summon.isFinishing());
        assertEquals("310101", StubServer.lastVote("market_adcode"));
        assertTrue(StubServer.lastVote("address").contains("人民广场"));
    }

    /**
     * The device, in Guangzhou Tianhe (market 1's delivery range), reports its position until the
     * map lists the nearest place (the location client registers on its own thread).
     */
    private void fix(Activity map) {
        // Up to 20 rounds, each feeding the same location and settling. The loop stops as soon as
        // the expected nearest place shows. The bound keeps the test from hanging if the place
        // never appears; later assertions then fail instead.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.138);
        here.setLongitude(113.326);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 20 && !AppHost.texts(map).contains("天河南小区"); i++) {
            shadowOf(lm).simulateLocation(here);
            AppHost.settle();
        }
    }

    /**
     * Starts the route for a result from host with the given request code, so the opened screen's
     * result code and Intent can be read back, and returns the Activity it started.
     */
    private Activity open(Postcard route, int requestCode) throws Exception {
        route.navigation(host, requestCode);
        return AppHost.follow();
    }

    /**
     * View of the adapter item at that position in the swipe_target RecyclerView. Only rows that
     * are currently laid out can be asked for, because findViewHolderForAdapterPosition returns
     * null for any other row.
     */
    private static View row(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragged from right to left across the row opens its swipe menu. */
    private static void swipeLeft(View list, View row) {
        // The gesture lasts 220 ms. It goes down at x 280, then makes ten moves of 25 px each, 20
        // ms apart, ending at x 30, then lifts at x 30. Every event is at the row's vertical
        // centre, in list coordinates.
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, 280 - 25 * i, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 30, y, 0));
        AppHost.settle();
    }

    /** Hands the finished screen's result to the screen that asked for it. */
    private static void deliver(Activity from, Activity to) {
        // The source screen's own Intent serves as the request, and the result code and data are
        // whatever the finished screen set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppHost.settle();
    }

    /**
     * Posts the address straight through BuyerApi, skipping the form. reply(null) ignores the
     * outcome, so a failed add only shows up in later assertions. Longitude is passed before
     * latitude.
     */
    private void addAddress(String name, String address, double lng, double lat) {
        new BuyerApi().addAddress(host, name, "13900000002", address, "", "1号", lng, lat, 0, reply(null));
        AppHost.settle();
    }

    /**
     * Synchronous read of the buyer's addresses. The one-slot array lets the anonymous callback
     * hand the data out, and settle runs the request before the slot is read. The result is null
     * if the request failed, because onFailure leaves the slot empty.
     */
    private JsonArray addresses() {
        final JsonArray[] out = new JsonArray[1];
        new BuyerApi().getAddressList(host, 0, reply(out));
        AppHost.settle();
        return out[0];
    }

    /**
     * With a null out the success is ignored, and failures are always ignored.
     */
    private static ResponseCallback reply(final JsonArray[] out) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(JsonObject response) {
                if (out != null) {
                    out[0] = response.getJsonArray("data");
                }
            }

            @Override
            public void onFailure(JsonObject response) {
            }
        };
    }
}
