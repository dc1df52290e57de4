/*
 * Wraps an org.json JSONArray and converts elements on the way out, so callers only see this
 * library's JsonObject and JsonArray types. Readers build new wrappers around the same underlying
 * nodes, not copies, so a change made through a returned JsonObject or JsonArray shows up in this
 * array. Java serialization stores the JSON text and parses it back.
 */
package com.talverix.b7core.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON array over org.json. Elements come back wrapped: objects as JsonObject, arrays as
 * JsonArray, JSON null as null, anything else as stored. Typed getters give "" or null instead of
 * throwing; an index out of range reads as missing.
 */
public class JsonArray implements Serializable {
    /**
     * Transient; writeObject and readObject carry it as its JSON text instead.
     */
    transient JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public int length() {
        return json.length();
    }

    /**
     * The element, typed by the caller: a caller expecting the wrong type gets a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(int index) {
        return (T) getItem(index);
    }

    public Object getItem(int index) {
        // opt returns null for an index out of range, so that reads the same as a JSON null
        // element.
        Object v = json.opt(index);
        if (v instanceof JSONObject) return new JsonObject((JSONObject) v);
        if (v instanceof JSONArray) return new JsonArray((JSONArray) v);
        return v == JSONObject.NULL ? null : v;
    }

    public Object getItemAt(int index) {
        return getItem(index);
    }

    public JsonObject getJsonObject(int index) {
        JSONObject o = json.optJSONObject(index);
        return o == null ? null : new JsonObject(o);
    }

    public JsonObject getObject(int index) {
        return getJsonObject(index);
    }

    public JsonArray getJsonArray(int index) {
        JSONArray a = json.optJSONArray(index);
        return a == null ? null : new JsonArray(a);
    }

    public String getString(int index) {
        Object v = getItem(index);
        // A number comes back as its text, so 3 gives "3"; a nested object or array gives its JSON
        // text.
        return v == null ? "" : v.toString();
    }

    /**
     * True when some element is an object whose int under key equals value.
     */
    public boolean containsValue(int value, String key) {
        // Non-object elements are skipped, and an object missing the key reads as 0 through
        // getInt, so containsValue(0, key) matches it.
        for (int i = 0; i < json.length(); i++) {
            JsonObject o = getJsonObject(i);
            if (o != null && o.getInt(key) == value) return true;
        }
        return false;
    }

    public JsonArray add(Object value) {
        try {
            // Goes through JsonObject.wrap, so a JsonObject is stored as its underlying
            // JSONObject, a Map as a new JSON object and null as JSON null.
            json.put(JsonObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JsonArray put(Object value) {
        return add(value);
    }

    List<Object> toList() {
        List<Object> list = new ArrayList<Object>();
        // Deep conversion: nested objects become Maps and nested arrays Lists; JsonObject.unwrap
        // relies on it.
        for (int i = 0; i < json.length(); i++) list.add(JsonObject.unwrap(json.opt(i)));
        return list;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // Text that is not a JSON array fails here as an IOException carrying the
            // JSONException.
            json = new JSONArray((String) in.readObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
