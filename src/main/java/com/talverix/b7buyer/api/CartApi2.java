/*
 * Mirrors the buyer's cart for the current market. loadMarketCart fetches the server list, puts
 * valid goods first with a header before the unavailable ones, and rebuilds the selected set from
 * selection flags kept in preferences. The item cache is static and shared by every instance,
 * while the selected set belongs to each instance and is refilled on every load. Other methods
 * forward news, add, subtract, remove, clear and pre-payment requests to BuyerApi and hand the
 * result to the caller's Callback without touching the local cache.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;
import android.util.SparseArray;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CartApi2 extends BaseApi {

    /**
     * Created by the first constructor call and kept across instances, so removing or clearing
     * entries here affects every CartApi2.
     */
    private static SparseArray<Goods> cartCache;
    /**
     * Holds only goods with status 1, keyed by cart goods id; it is filled by refreshCart and
     * setItemSelected.
     */
    private SparseArray<Goods> selectedItems = null;

    public CartApi2(Activity activity) {
        super(activity);
        if (cartCache == null) {
            cartCache = new SparseArray<Goods>();
        }
        selectedItems = new SparseArray<Goods>();
    }

    private Goods getCartItem(int buyer_carts_goods_iid) {
        // A missing id yields a fresh Goods that is not stored, so callers never get null, but any
        // change they make to it is lost.
        return cartCache.get(buyer_carts_goods_iid, new Goods());
    }

    public void putCartItem(int buyer_carts_goods_iid, Goods goods) {
        cartCache.put(buyer_carts_goods_iid, goods);
    }

    public void saveCartItemLocal(int buyer_carts_goods_iid, Goods goods) {
        // Persists only the selected flag, under the key "cart_iid" followed by the cart goods id,
        // for example "cart_iid42".
        AppSession.putPrefBoolean("cart_iid" + buyer_carts_goods_iid, goods.isSelected());
    }

    private boolean isSelectedLocal(int buyer_carts_goods_iid) {
        // Defaults to true, so an item with no saved flag, such as one newly added, loads as
        // selected.
        return AppSession.getPrefBoolean("cart_iid" + buyer_carts_goods_iid, true);
    }

    public void removeCartItemLocal(int buyer_carts_goods_iid) {
        AppSession.removePref("cart_iid" + buyer_carts_goods_iid);
    }

    private void removeLocalItems(List<Goods> goods_items) {
        for (Goods goods : goods_items) {
            removeCartItemLocal(goods.getCartGoodsIid());
        }
    }

    public void removeCartItem(int buyer_carts_goods_iid) {
        cartCache.remove(buyer_carts_goods_iid);
    }

    private void clearCartCache() {
        cartCache.clear();
    }

    public SparseArray<Goods> getSelectedItems() {
        return selectedItems;
    }

    private void removeSelectedItem(int buyer_carts_goods_iid) {
        selectedItems.remove(buyer_carts_goods_iid);
    }

    private void clearSelectedItems() {
        selectedItems.clear();
    }

    private void addSelectedItem(int buyer_carts_goods_iid, Goods goods) {
        // Goods with any status other than 1 are never added, so setItemSelected(true) on an
        // unavailable item has no effect.
        if (goods.getStatus() == 1) {
            selectedItems.put(buyer_carts_goods_iid, goods);
        }
    }

    public void setItemSelected(boolean selected, Goods goods) {
        if (selected) {
            addSelectedItem(goods.getCartGoodsIid(), goods);
        } else {
            removeSelectedItem(goods.getCartGoodsIid());
        }
    }

    public void loadNews(final Callback callback) {
        // A missing data array is replaced by an empty one, so the callback gets an array and an
        // empty second value.
        http.getNewsList(activity, AppSession.getMarketIid(), new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                JsonArray data = response.getJsonArray("data");
                if (data == null) {
                    data = new JsonArray();
                }
                callback.onResult(data, "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    public void loadMarketCart(final Callback callback) {
        int market_iid = AppSession.getMarketIid();
        http.getCartList(activity, "" + market_iid, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                JsonObject market_info = response.getJsonObject("market");
                List<Goods> goods_items = new ArrayList<Goods>();

                List<Goods> valid_goods_items = new ArrayList<Goods>();
                List<Goods> invalid_goods_items = new ArrayList<Goods>();

                JsonArray data = response.getJsonArray("data");
                if (data == null) {
                    data = new JsonArray();
                }

                for (int i = 0; i < data.size(); i++) {
                    JsonObject goods_info = data.getJsonObject(i);
                    Goods goods = AppSession.parseGoods(goods_info);

                    // The saved flag is applied first; unavailable goods are then forced to
                    // unselected below, whatever flag was saved for them.
                    goods.setSelected(isSelectedLocal(goods.getCartGoodsIid()));

                    boolean ok = goods.getStatus() == 1;

                    if (ok) {
                        valid_goods_items.add(goods);
                    } else {
                        invalid_goods_items.add(goods);
                        goods.setSelected(false);
                    }
                }
                // Result order is valid goods, then, only when some are unavailable, one header
                // entry followed by those goods. With 3 valid and 2 unavailable the list has 6
                // entries, and the header sits at index 3 with a lost count of 2.
                goods_items.addAll(valid_goods_items);

                if (invalid_goods_items.size() > 0) {
                    // header entry placed before the unavailable goods
                    Goods title = new Goods();
                    title.setItemType(2);
                    title.setDisplayType(9);
                    title.setLostCount(invalid_goods_items.size());
                    goods_items.add(title);
                    goods_items.addAll(invalid_goods_items);
                }

                // Runs before the callback so that the saved flags and the selected set match the
                // list the caller receives.
                refreshCart(goods_items);

                // The same unavailable count is also written into the market object handed to the
                // caller.
                market_info.put("lost_goods_count",
                        Integer.valueOf(invalid_goods_items.size()));

                callback.onResult(market_info, goods_items);
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    private void refreshCart(List<Goods> goods_items) {
        // Deleting and then rewriting the flag of each listed item leaves only current values;
        // keys for goods no longer in the list are not touched. The header entry is in the list
        // too, so it goes through the same save and select checks.
        removeLocalItems(goods_items);
        clearSelectedItems();
        for (Goods goods : goods_items) {
            saveCartItemLocal(goods.getCartGoodsIid(), goods);
            if (goods.isSelected()) {
                addSelectedItem(goods.getCartGoodsIid(), goods);
            }
        }
    }

    public void removeCart(int buyer_carts_goods_iid,
                               final Callback callback) {
        // Only the server is asked to remove the item; cartCache, the selected set and the saved
        // flag stay as they are.
        http.removeCart(activity, buyer_carts_goods_iid,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        callback.onResult(response, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void payBefore(JsonArray goods_list, final Callback callback) {
        int market_iid = AppSession.getMarketIid();
        // The address comes from the "row_iid" preference, 0 when unset, and the delivery time is
        // sent empty; the caller receives only the response's time_range array.
        int address_iid = AppSession.getPrefInt("row_iid", 0);

        String time = "";

        http.payBefore(activity, market_iid, goods_list, address_iid, time,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        JsonArray time_range = response.getJsonArray("time_range");
                        callback.onResult(time_range, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void increaseItem(Goods goods, final Callback callback) {

        int goods_iid = goods.getGoodsIid();
        int shop_iid = goods.getShopIid();
        // One unit per call, addressed by goods and shop ids rather than by the cart goods id.
        int goods_qty = 1;

        http.addCart(activity, shop_iid, goods_iid, goods_qty,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        callback.onResult(response, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void decreaseItem(Goods goods, final Callback callback) {
        int goods_iid = goods.getGoodsIid();
        int shop_iid = goods.getShopIid();
        // Mirrors increaseItem: removes one unit of the same goods from the same shop.
        int goods_qty = 1;

        http.subCart(activity, shop_iid, goods_iid, goods_qty,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        callback.onResult(response, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    public void clearCart(final Callback<String, String> callback) {
        // Only the server cart is cleared; local caches and saved flags remain until the next
        // loadMarketCart, and success reports two empty strings.
        http.clearCart(activity, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }
}
