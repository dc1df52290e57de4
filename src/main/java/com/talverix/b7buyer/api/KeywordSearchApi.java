/*
 * Runs the buyer's keyword search for the current market and fetches the class list used to browse
 * it. getClassList returns the class sections together with each section's details array in the
 * same order. searchItems parses each result into Goods and keeps it according to a filter string,
 * collecting matches in a field that each response replaces.
 */
package com.talverix.b7buyer.api;

import android.app.Activity;

import com.talverix.b7buyer.model.Goods;
import com.talverix.b7buyer.util.AppSession;
import com.talverix.b7buyer.util.Callback;
import com.talverix.b7buyer.util.ResponseCallback;
import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class KeywordSearchApi extends BaseApi {

    /**
     * Set to the first search argument on each searchItems call, and public so callers can read
     * it.
     */
    public String keyword = "";

    public KeywordSearchApi(Activity activity) {
        super(activity);
    }

    public void getClassList(final Callback<JsonArray, List<JsonArray>> callback) {
        http.getClassList(activity, new ResponseCallback() {

            @Override
            public void onSuccess(JsonObject response) {
                JsonArray sections = response.getJsonArray("data");

                List<JsonArray> details = extractDetails(sections);

                callback.onResult(sections, details);
            }

            @Override
            public void onFailure(JsonObject response) {
                callback.onError(response);
            }
        });
    }

    private List<JsonArray> extractDetails(JsonArray sections) {
        List<JsonArray> detail_list = new ArrayList<JsonArray>();

        if (sections == null) {
            sections = new JsonArray();
        }

        for (int i = 0; i < sections.size(); i++) {
            JsonObject section = sections.getJsonObject(i);
            JsonArray details = section.getJsonArray("details");
            // Added even when a section has no details entry, so index i in this list matches
            // section i in the array passed to the callback.
            detail_list.add(details);
        }
        return detail_list;
    }

    /**
     * Rebuilt on each successful search response, then filled by filterItem before being passed to
     * the callback.
     */
    private List<Goods> filtered_items;

    public void searchItems(final Callback callback, int page_num, String... args) {
        int market_iid = AppSession.getMarketIid();
        // args must hold at least two strings, the keyword and the filter; the filter is not sent
        // to the server and is applied only to the returned goods.
        this.keyword = args[0];
        final String filter = args[1];

        http.getClassGoodsList(activity, market_iid, keyword, page_num,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JsonObject response) {
                        JsonArray data = response.getJsonArray("data");
                        if (data == null) {
                            data = new JsonArray();
                        }

                        filtered_items = new ArrayList<Goods>();
                        for (int i = 0; i < data.size(); i++) {
                            JsonObject goods = data.getJsonObject(i);
                            Goods goods_item = AppSession.parseGoods(goods);
                            filterItem(goods_item, filter);
                        }
                        callback.onResult(filtered_items, "");
                    }

                    @Override
                    public void onFailure(JsonObject response) {
                        callback.onError(response);
                    }
                });
    }

    // A "none" filter keeps only goods whose class title starts with the text after its first four characters.
    private void filterItem(Goods goods, String filter) {
        // Any filter containing "none" anywhere takes the prefix-match path; every other filter
        // keeps all goods.
        boolean is_normal_filter = !filter.contains("none");

        if (is_normal_filter) {
            filtered_items.add(goods);
        } else {
            String filter_title = filter.substring(4, filter.length());
            String cls_title = goods.getClassTitle();
            // With filter "noneVeg", filter_title is "Veg"; a class title "Vegetables" is cut to
            // "Veg" and matches, while "Ve" stays "Ve" and is dropped, because the cut never
            // exceeds the title's length.
            String cut_title = cls_title.substring(
                    0,
                    filter_title.length() > cls_title.length() ? cls_title
                            .length() : filter_title.length());

            if (filter_title.equals(cut_title)) {
                goods.setClassFilter(filter);
                filtered_items.add(goods);
            }
        }

    }

}
