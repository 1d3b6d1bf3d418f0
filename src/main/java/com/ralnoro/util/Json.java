package com.ralnoro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object that the game bridge passes between JS and Java: read from the call's text,
 * written back with toString. A missing key reads as null, 0 or false.
 */
public class Json {
    private final JSONObject object;

    public Json() {
        object = new JSONObject();
    }

    /** Text that is empty or no JSON object gives an empty object. */
    public Json(String text) {
        JSONObject parsed;
        try {
            parsed = text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            parsed = new JSONObject();
        }
        object = parsed;
    }

    private Json set(String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Json put(String key, String value) {
        return set(key, value);
    }

    public Json put(String key, int value) {
        return set(key, value);
    }

    public Json put(String key, long value) {
        return set(key, value);
    }

    public Json put(String key, float value) {
        return set(key, (double) value);
    }

    public Json put(String key, boolean value) {
        return set(key, value);
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public String getString(String key) {
        return object.has(key) ? object.optString(key) : null;
    }

    public int getInt(String key) {
        return object.optInt(key);
    }

    public boolean getBoolean(String key) {
        return object.optBoolean(key);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
