package app.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * JSON text or objects into beans with Gson; null in or unreadable JSON gives null.
 */
public class JsonUtils {
    /**
     * Gson is thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Syntax errors and type mismatches are printed and turned into null.
            return json == null ? null : GSON.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonObject(JSONObject json, Class<T> type) {
        return json == null ? null : fromJson(json.toString(), type);
    }
}
