/*
 * Converts org.json trees to plain Java maps and lists and formats JSON for logging. toMap and
 * toList recurse through unwrap, so nested objects and arrays become nested HashMaps and
 * ArrayLists all the way down.
 */
package io.talvodex.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // json.get cannot fail here because key came from the object's own key set.
            Object value = unwrap(json.get(key));
            map.put(key, value);
        }

        return map;
    }

    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();

        for (int i = 0; i < array.length(); i++) {
            Object value = unwrap(array.get(i));
            list.add(value);
        }

        return list;
    }

    private static Object unwrap(Object json) throws JSONException {
        // JSONObject.NULL becomes Java null, so maps and lists can hold null values; for example,
        // {"a":null} gives a map with a mapped to null.
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * Pretty-prints a map, such as the request headers in fetchConfig's debug log.
     */
    public static String toJsonString(Map map) {
        JSONObject json = new JSONObject(map);
        return JsonUtils.toPrettyString(json);
    }

    public static String toPrettyString(JSONObject json) {
        String result = null;
        try {
            // Indents by two spaces. If formatting throws, the compact single-line form is used
            // instead.
            result = json.toString(2);
        } catch (Exception e) {
            result = json.toString();
        }

        return result;
    }
}
