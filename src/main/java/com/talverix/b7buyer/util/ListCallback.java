/*
 * Callback that fills a market list from a JSON response, plus a reset hook.
 */
package com.talverix.b7buyer.util;

import com.talverix.b7buyer.model.Market;
import com.talverix.b7core.json.JsonObject;

import java.util.List;

public interface ListCallback<T> {
    void reset();
    void onDataLoaded(JsonObject jsonObject, List<Market> markets, T extra);
}
