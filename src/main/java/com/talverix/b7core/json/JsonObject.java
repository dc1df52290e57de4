/*
 * Wraps an org.json JSONObject behind getters that fall back to defaults and a single put path
 * that converts Java values to JSON. wrap turns maps, collections, arrays and this library's own
 * wrappers into org.json nodes on the way in. unwrap turns nodes back into plain maps and lists
 * for toMap and JsonArray.toList. Getters that return JsonObject or JsonArray share the underlying
 * node with this object, and serialization writes the JSON text.
 */
package com.talverix.b7core.json;

import com.talverix.b7core.Money;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON object over org.json. Typed getters never throw: a missing key or JSON null gives "", 0,
 * false, a zero Money, or null for nested objects and arrays. Put overloads all go through
 * put(String, Object); wrappers, arrays, collections and maps are stored as JSON, null as JSON null.
 */
public class JsonObject implements Serializable {
    /**
     * Transient; serialized as its JSON text by writeObject and parsed back by readObject.
     */
    transient JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    /**
     * Parses JSON object text. Text that is not a JSON object throws IllegalArgumentException.
     */
    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    private Object value(String name) {
        Object v = json.opt(name);
        // Maps JSON null to Java null, so getString returns "" for it and not the text "null".
        return v == JSONObject.NULL ? null : v;
    }

    public String getString(String name) {
        Object v = value(name);
        return v == null ? "" : v.toString();
    }

    public int getInt(String name) {
        // optInt lets org.json coerce the value: a double 2.9 gives 2, a numeric string "12" gives
        // 12, and anything else gives 0.
        return json.optInt(name, 0);
    }

    public float getFloat(String name) {
        return (float) json.optDouble(name, 0);
    }

    public boolean getBoolean(String name) {
        return json.optBoolean(name, false);
    }

    public Money getMoney(String name) {
        // The raw value goes to Money unchanged, including null when the key is missing.
        return new Money(value(name));
    }

    public Number getNumber(String name) {
        // Parsed from the Money's text, so the result follows how Money renders the value and not
        // the raw JSON number.
        return new BigDecimal(getMoney(name).toString());
    }

    public JsonObject getJsonObject(String name) {
        JSONObject o = json.optJSONObject(name);
        return o == null ? null : new JsonObject(o);
    }

    public JsonObject getObject(String name) {
        return getJsonObject(name);
    }

    public JsonArray getJsonArray(String name) {
        JSONArray a = json.optJSONArray(name);
        return a == null ? null : new JsonArray(a);
    }

    public JsonArray getArray(String name) {
        return getJsonArray(name);
    }

    public JsonObject put(String name, Object value) {
        try {
            // Replaces any earlier value under the same name; null stores JSON null, so the key
            // stays present.
            json.put(name, wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /**
     * Nested objects become maps, arrays lists and JSON null null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // unwrap recurses, so the map holds no org.json types at any depth.
            map.put(key, unwrap(json.opt(key)));
        }
        return map;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object wrap(Object value) throws JSONException {
        if (value == null) return JSONObject.NULL;
        if (value instanceof JsonObject) return ((JsonObject) value).json;
        if (value instanceof JsonArray) return ((JsonArray) value).json;
        // Stored as a BigDecimal built from Money's text, so it goes into the JSON as a number.
        if (value instanceof Money) return new BigDecimal(value.toString());
        if (value instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
                // becomes "null".
                o.put(String.valueOf(e.getKey()), wrap(e.getValue()));
            }
            return o;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray a = new JSONArray();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) a.put(wrap(item));
            } else {
                // Reflection covers primitive arrays too: new int[]{1, 2} becomes [1,2].
                for (int i = 0; i < Array.getLength(value); i++) a.put(wrap(Array.get(value, i)));
            }
            return a;
        }
        // Anything else, such as a String, Number or Boolean, is passed through as is.
        return value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) return new JsonObject((JSONObject) value).toMap();
        if (value instanceof JSONArray) return new JsonArray((JSONArray) value).toList();
        return value == JSONObject.NULL ? null : value;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Parses through the String constructor, so bad text throws IllegalArgumentException here
        // and not IOException.
        json = new JsonObject((String) in.readObject()).json;
    }
}
