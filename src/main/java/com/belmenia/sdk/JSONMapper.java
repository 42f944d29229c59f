/*
 * Turns an org.json tree into plain Java collections: objects become HashMaps, arrays become
 * ArrayLists, JSONObject.NULL becomes null, and other values pass through unchanged. fromJson
 * picks the case, and toMap and toList call back into it, so values are converted at every level
 * of nesting. A checked JSONException is rethrown wrapped in a RuntimeException.
 */
package com.belmenia.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMapper {

    private static Object fromJson(Object json) {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if ((json instanceof JSONArray)) {
            return toList((JSONArray) json);
        }
        return json;
    }

    private static List toList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(fromJson(array.get(i)));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    protected static HashMap<String, Object> toMap(JSONObject object) {
        // A null object yields null, not an empty map.
        if (object == null) {
            return null;
        }

        HashMap<String, Object> map = new HashMap();

        for (Iterator iter = object.keys(); iter.hasNext(); ) {
            try {
                String key = (String) iter.next();
                Object value = fromJson(object.get(key));
                map.put(key, value);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return map;
    }

}
