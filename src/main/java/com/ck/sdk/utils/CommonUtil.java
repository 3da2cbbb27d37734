/*
 * Copies each top-level entry of a JSON object into the given string map and returns that same
 * map.
 */
package com.ck.sdk.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * 把 JSONObject 第一层的键值以字符串形式放入 map
     */
    public static HashMap<String, String> parseJSON2Map(JSONObject json, HashMap<String, String> map) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // String.valueOf renders nested objects and arrays as JSON text and JSONObject.NULL as
            // "null"; an existing map key is overwritten.
            map.put(key, String.valueOf(json.get(key)));
        }
        return map;
    }
}
