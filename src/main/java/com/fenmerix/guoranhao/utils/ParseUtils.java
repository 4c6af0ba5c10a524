/*
 * Reads the status fields of a JSON response and serialises beans with Gson, including wrapping a
 * cart list under a "goodsList" key.
 */
package com.fenmerix.guoranhao.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.fenmerix.guoranhao.bean.Commit;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
    public static String getStatusCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString yields "" for a missing key; null comes back only when the text is not
            // valid JSON.
            return jsonObject.optString("statusCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStatusStr(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.optString("statusStr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toCartJson(List<Commit> commits) {
        Log.i("msg", "{\"goodsList\":" + new Gson().toJson(commits) + "}");
        // The list is serialised again here, after being serialised once for the log line, and
        // wrapped as {"goodsList":[...]}.
        return "{\"goodsList\":" + new Gson().toJson(commits) + "}";
    }

    public static String beanToJson(Object object) {
        return new Gson().toJson(object);
    }
}
