/*
 * Every request here is tied to the HTTP helper inherited from BaseApi, and most of them take the
 * market id from AppSession.getMarketIid() when they are called. So the results follow whichever
 * market is in the session at that moment. The inner Reply class supplies the shared failure path,
 * so each method only overrides onSuccess to choose what to forward. The helpers data() and list()
 * normalise a missing "data" array to an empty one.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.model.Market;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.AppUtils;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页接口: markets, addresses, versions and the home content of the session market. Every
 * failure goes to callback.onError with the reply (null when offline).
 */
public class TicketApi extends BaseApi {

    /**
     * The items of the last header reply.
     */
    private JsonArray headerItems;

    public TicketApi(Activity activity) {
        super(activity);
    }

    /**
     * A ResponseCallback that hands the reply to read on success and the reply to onError on
     * failure.
     */
    private abstract class Reply implements ResponseCallback {
        /**
         * This holds the caller's Callback so that onFailure can reach it. The anonymous
         * subclasses still call their own final parameter in onSuccess.
         */
        private final Callback callback;

        Reply(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(JsonObject response) {
            callback.onError(response);
        }
    }

    /**
     * A missing or null "data" array becomes a new empty JsonArray, so callers of the public
     * methods can iterate without checking for null.
     */
    private static JsonArray data(JsonObject response) {
        JsonArray data = response.getJsonArray("data");
        return data == null ? new JsonArray() : data;
    }

    /**
     * This copies the normalised "data" array element by element into a List<JsonObject> for
     * callers that want a java.util list. A reply without data gives an empty list.
     */
    private static List<JsonObject> list(JsonObject response) {
        JsonArray data = data(response);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.getObject(i));
        }
        return list;
    }

    /**
     * Markets near the point: the refresh interval ("update_rate") and the markets.
     */
    public void getNearbyShops(double longitude, double latitude, final Callback<Integer, JsonArray> callback) {
        http.getMarketList(activity, longitude, latitude, new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // The first value is the refresh interval read from the top level of the reply,
                // and the second is the normalised market array.
                callback.onResult(response.getInt("update_rate"), data(response));
            }
        });
    }

    public void getAddressList(final Callback<JsonArray, String> callback) {
        http.getAddressList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(data(response), "");
            }
        });
    }

    /**
     * The online version ("app_version") and the update flag ("update_code": 1000 optional, 1001
     * forced).
     */
    public void getLatestVersion(final Callback<String, Integer> callback) {
        http.getNewAppVersion(activity, new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // Both values are read from the top level of the reply, not from "data".
                callback.onResult(response.getString("app_version"), response.getInt("update_code"));
            }
        });
    }

    public void getShop(int marketIid, final Callback<Market, String> callback) {
        http.getMarketDetail(activity, marketIid, new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // The "data" object is handed to AppSession.parseMarket, so the caller receives a
                // Market rather than JSON.
                callback.onResult(AppSession.parseMarket(response.getJsonObject("data")), "");
            }
        });
    }

    public void getBanners(final Callback<List<JsonObject>, String> callback) {
        http.getBannerList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(list(response), "");
            }
        });
    }

    public void getMenus(final Callback<JsonArray, String> callback) {
        http.getNavigationList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(data(response), "");
            }
        });
    }

    public void getNews(final Callback<JsonArray, String> callback) {
        http.getNewsList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(data(response), "");
            }
        });
    }

    public void getAds(final Callback<JsonArray, String> callback) {
        http.getAdLayout(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(data(response), "");
            }
        });
    }

    /**
     * The market's coupon classes and the header image ("image_url" of the reply).
     */
    public void getHeader(final Callback<JsonArray, String> callback) {
        http.getTicketClassList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // The image path is passed through AppUtils.prefixBaseUrl before it becomes the
                // second Callback value.
                callback.onResult(data(response), AppUtils.prefixBaseUrl(response.getString("image_url")));
            }
        });
    }

    public void saveHeaderItems(JsonArray items) {
        // This replaces any earlier array. The stored reference is kept as it is, with no copy
        // made.
        headerItems = items;
    }

    /**
     * Coupons the buyer can still claim in the market.
     */
    public void getCoupons(final Callback<List<JsonObject>, String> callback) {
        http.getSendTicketList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(list(response), "");
            }
        });
    }

    public void receiveCoupon(int ticketClassIid, final Callback<String, String> callback) {
        http.addTicket(activity, ticketClassIid, new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult("", "");
            }
        });
    }

    public void getHotClasses(final Callback<JsonArray, String> callback) {
        http.getHotClassGoodsList(activity, AppSession.getMarketIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                callback.onResult(data(response), "");
            }
        });
    }

    /**
     * The goods' SKUs ("specs") and the goods ("goods"), both at the top of the reply.
     */
    public void getGoodsSpecs(Goods goods, final Callback<JsonArray, JsonObject> callback) {
        http.getShopGoodsSkuList(activity, goods.getShopIid(), goods.getSpuIid(), new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // These keys do not go through data(), so a missing "specs" or "goods" gets no
                // empty-array substitution.
                callback.onResult(response.getJsonArray("specs"), response.getJsonObject("goods"));
            }
        });
    }

    public void addToCart(int shopIid, int goodsIid, int amount, final Callback<String, String> callback) {
        http.addCart(activity, shopIid, goodsIid, amount, new Reply(callback) {
            @Override
            public void onSuccess(JsonObject response) {
                // Success carries no payload: both values are empty strings.
                callback.onResult("", "");
            }
        });
    }
}
