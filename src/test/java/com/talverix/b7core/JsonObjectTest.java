/*
 * Tests the JSON wrapper on a reply shaped like the server's: typed getters convert between
 * strings and numbers, missing or null fields read as defaults instead of failing, and put builds
 * text that parses back to the same values. Only text that is no object is rejected outright.
 */
package com.talverix.b7core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talverix.b7core.json.JsonArray;
import com.talverix.b7core.json.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class JsonObjectTest {
    /**
     * Numbers appear both as strings ("7", "12.50") and as JSON numbers, and shop_name is an
     * explicit null, so both the conversions and the defaults are exercised.
     */
    private static final String REPLY = "{\"status\":\"ok\",\"total_amount\":\"7\",\"data\":[{\"goods_iid\":3,"
            + "\"price1\":\"12.50\",\"shop_name\":null,\"specs\":[{\"spec\":\"500g\"}]},{\"goods_iid\":5}],"
            + "\"market\":{\"issue_fee\":30,\"is_open\":true,\"score\":4.5}}";

    @Test
    public void parsesNestedReply() {
        JsonObject reply = new JsonObject(REPLY);
        assertEquals("ok", StringUtils.getStatus(reply));
        // "7" is stored as a string yet read as the int 7.
        assertEquals(7, reply.getInt("total_amount"));
        JsonArray data = reply.getJsonArray("data");
        assertEquals(2, data.size());
        JsonObject first = data.get(0);
        assertEquals(3, first.getInt("goods_iid"));
        // The price keeps both decimals, "12.50", after passing through Money.
        assertEquals("12.50", first.getMoney("price1").format());
        assertEquals("500g", first.getArray("specs").getObject(0).getString("spec"));
        // containsValue looks for the value under the given key in each element: goods 5 is the
        // second element, goods 4 is in none.
        assertTrue(data.containsValue(5, "goods_iid"));
        assertFalse(data.containsValue(4, "goods_iid"));
        JsonObject market = reply.getJsonObject("market");
        assertTrue(market.getBoolean("is_open"));
        assertEquals(4.5f, market.getFloat("score"), 0f);
        // issue_fee is the JSON number 30, so greaterThan(29) holds.
        assertTrue(market.getMoney("issue_fee").greaterThan(29));
    }

    @Test
    public void missingOrNullFieldsGiveDefaults() {
        JsonObject goods = new JsonObject(REPLY).getJsonArray("data").getJsonObject(1);
        // Element 1 is only {"goods_iid":5}, so every field read below is missing: text reads "",
        // numbers 0, booleans false, money "0.00", nested arrays and objects null.
        assertEquals("", goods.getString("shop_name"));
        assertEquals(0, goods.getInt("stock"));
        assertFalse(goods.getBoolean("is_selected"));
        assertEquals("0.00", goods.getMoney("price2").format());
        assertNull(goods.getJsonArray("specs"));
        assertNull(goods.getJsonObject("shop"));
        assertEquals("", StringUtils.getErrorMessage(goods));
        // An index past the end of an empty array also gives "".
        assertEquals("", new JsonArray().getString(3));
    }

    @Test
    public void putBuildsJsonTextAndMaps() {
        JsonArray ids = new JsonArray();
        ids.add(3);
        ids.add(7);
        // Mixes an int array, a JsonArray, a double and a nested object; after the round trip
        // through text, toMap turns arrays into Lists and objects into Maps.
        JsonObject json = new JsonObject().put("action", "remove_carts").put("cart_iids", new int[]{1, 2})
                .put("ids", ids).put("price", 1.5).put("user", new JsonObject().put("name", "Li"));
        JsonObject back = new JsonObject(StringUtils.toJsonString(json));
        assertEquals("remove_carts", back.getString("action"));
        assertEquals("7", back.getJsonArray("ids").getItem(1).toString());
        Map<String, Object> map = back.toMap();
        assertEquals(2, ((List<?>) map.get("cart_iids")).size());
        assertEquals("Li", ((Map<?, ?>) map.get("user")).get("name"));
        assertTrue(StringUtils.isEmpty(new JsonObject()));
        assertFalse(StringUtils.isEmpty(back));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNoObjectIsRejected() {
        // An HTML page is not a JSON object and must throw IllegalArgumentException, not give an
        // empty object.
        new JsonObject("<html>502</html>");
    }
}
