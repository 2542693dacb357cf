/*
 * One shared Gson instance for the app. Parse failures become null instead of exceptions.
 */
package com.example.administrator.shawbeframe.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One Gson for the app. fromJson answers null for text that does not parse.
 */
public class JsonParser {
    private static final JsonParser instance = new JsonParser();
    /**
     * A Gson instance can be shared across threads, so one instance serves the whole app.
     */
    private final Gson gson = new Gson();

    public static JsonParser getInstance() {
        return instance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson signals malformed text or a type mismatch with JsonParseException subclasses,
            // so callers must null-check the result.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
