/*
 * Null-tolerant readers for org.json values. Each one returns a fallback (null, false or 0)
 * instead of throwing when the container is null, the key or index is missing or JSON null, or the
 * value has the wrong type. The object and array getters also treat an empty object or array as
 * absent, so callers only need to test for null.
 */
package com.solrodex.smap.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * JSONArray.isNull is true for an out-of-range index, so a bad index returns null instead of
     * throwing.
     */
    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        JSONObject jsonObj = null;
        if(array != null && !array.isNull(index)) {
            try {
                JSONObject value = array.getJSONObject(index);
                // An empty object {} is reported as null, the same as a missing one.
                if(value.length() != 0) {
                    jsonObj = value;
                }
            } catch (JSONException e) {
            }
        }

        return jsonObj;
    }

    public static JSONObject getJsonObject(JSONObject root, String name) {
        JSONObject jsonObj = null;
        if(root != null && !root.isNull(name)) {
            try {
                // A non-object value such as a string makes getJSONObject throw, which is caught
                // and gives null.
                JSONObject value = root.getJSONObject(name);
                if(value.length() != 0) {
                    jsonObj = value;
                }
            } catch (JSONException e) {
            }
        }

        return jsonObj;
    }

    public static JSONArray getJsonArray(JSONObject root, String name) {
        JSONArray jsonArray = null;
        if(root != null && !root.isNull(name)) {
            try {
                JSONArray value = root.getJSONArray(name);
                // An empty array [] is reported as null, so a non-null result always has at least
                // one element.
                if(value.length() != 0) {
                    jsonArray = value;
                }
            } catch (JSONException e) {
            }
        }

        return jsonArray;
    }

    public static String getStringValue(JSONObject root, String name) {
        String jsonStr = null;
        if(root != null && !root.isNull(name)) {
            try {
                // getString converts non-string values to their text, e.g. 5 comes back as "5".
                // Only a caught exception leaves null.
                jsonStr = root.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonStr;
    }

    public static boolean getBooleanValue(JSONObject root, String name) {
        boolean jsonBool = false;
        if(root != null && !root.isNull(name)) {
            // optBoolean also accepts the strings "true" and "false", ignoring case; anything else
            // gives false.
            jsonBool = root.optBoolean(name, false);
        }

        return jsonBool;
    }

    public static int getIntValue(JSONObject root, String name) {
        int jsonInt = 0;
        if(root != null && !root.isNull(name)) {
            // optInt converts numbers and numeric strings, truncating toward zero, so "12" gives
            // 12 and 3.9 gives 3. Non-numeric text gives 0.
            jsonInt = root.optInt(name, 0);
        }

        return jsonInt;
    }

    public static long getLongValue(JSONObject root, String name) {
        long jsonValue = 0L;
        if(root != null && !root.isNull(name)) {
            jsonValue = root.optLong(name, 0L);
        }

        return jsonValue;
    }

    public static float getFloatValue(JSONObject root, String name) {
        float jsonValue = 0.0F;
        if(root != null && !root.isNull(name)) {
            try {
                // The float is parsed from the value's text form: "1.5" gives 1.5f, and text such
                // as "true" fails to parse and leaves 0.
                jsonValue = Float.parseFloat(root.optString(name, "0"));
            } catch (Exception e) {
            }
        }

        return jsonValue;
    }
}
