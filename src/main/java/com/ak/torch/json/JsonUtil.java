/*
 * Null-avoiding JSON helpers: the getters return a new empty object or array when the key or index
 * holds none, so callers can chain calls without null checks.
 */
package com.ak.torch.json;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON工具类，防止异常
 */
public final class JsonUtil {

    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        JSONObject retObj = jsonObject.optJSONObject(key);
        return retObj == null ? new JSONObject() : retObj;
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        JSONObject retObj = array.optJSONObject(index);
        return retObj == null ? new JSONObject() : retObj;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray retObj = jsonObject.optJSONArray(key);
        return retObj == null ? new JSONArray() : retObj;
    }

    /**
     * Returns true once the value is stored. An empty or null key, or any exception from put,
     * returns false and adds nothing.
     */
    public static boolean putSafely(JSONObject jsonObject, String key, Object object) {
        try {
            if (!TextUtils.isEmpty(key)) {
                jsonObject.put(key, object);
                return true;
            }
        } catch (Throwable ex) {
        }
        return false;
    }

}
