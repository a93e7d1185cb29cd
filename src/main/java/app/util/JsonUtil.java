/*
 * Wraps org.json getters so a missing key, wrong type or null object yields a default value after
 * printing the stack trace.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static String optString(JSONObject jsonObj, String name) {
        try {
            // getString coerces non-string values to text, so a stored number 11 returns "11".
            return jsonObj.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int optInt(JSONObject jsonObj, String name) {
        try {
            return jsonObj.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored -1 and a missing key both give -1.
        return -1;
    }

    public static long optLong(JSONObject jsonObj, String name) {
        try {
            return jsonObj.getLong(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static JSONObject optJSONObject(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONObject(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh empty object lets callers chain further lookups, each then falling back to its
        // own default.
        return new JSONObject();
    }


    public static JSONArray optJSONArray(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getJSONArray(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }
}
