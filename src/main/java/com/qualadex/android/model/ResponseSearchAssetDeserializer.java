/*
 * Gson calls deserialize with the whole search answer. It walks the results array once, keeps only
 * the entries whose type equals the type given at construction, and maps each entry's id to its
 * position.
 */
package com.qualadex.android.model;

import android.util.SparseIntArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Reads the results of one asset type (e.g. "topic") out of an online search answer,
 * {"results": [{"type": "topic", "id": 3}, ...]}, as asset id to rank in the server's ordering.
 */
public class ResponseSearchAssetDeserializer implements JsonDeserializer<SparseIntArray> {

    private final String mType;

    public ResponseSearchAssetDeserializer(String type) {
        mType = type;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        SparseIntArray order = new SparseIntArray();
        // An answer that is not an object, or that has no results, yields an empty map.
        if (json.isJsonObject() && json.getAsJsonObject().has("results")) {
            // rank counts every result, not only the matching ones, so ranks keep the server's
            // overall positions. For example, results topic 3, quiz 5, topic 8 map topic id 3 to 0
            // and topic id 8 to 2.
            int rank = 0;
            for (JsonElement element : json.getAsJsonObject().getAsJsonArray("results")) {
                JsonObject result = element.getAsJsonObject();
                if (mType.equals(result.get("type").getAsString())) {
                    // A repeated id keeps the rank of its last occurrence, because put replaces
                    // the earlier value.
                    order.put(result.get("id").getAsInt(), rank);
                }
                rank++;
            }
        }
        return order;
    }
}
