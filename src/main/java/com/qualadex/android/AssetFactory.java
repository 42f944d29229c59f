/*
 * Turns the server's JSON text into model objects with one shared Gson. Gson reads only fields
 * marked with @Expose. A single asset comes back as an instance, or as null on any mismatch. A
 * list page always comes back as a ResponseData, which holds whatever was read before a failure.
 */
package com.qualadex.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.ResponseData;

import java.util.Map;

/**
 * Makes assets out of the JSON answers of the app's servers. A single asset comes as its JSON
 * object; a list comes as one page, {"total_records": N, "records": [...]}. Only the exposed
 * fields of the asset classes are read.
 */
public final class AssetFactory {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private AssetFactory() {
    }

    /**
     * @return the asset of the answer, or null when the answer is not a JSON object of it.
     */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> assetClass, @Nullable String content) {
        try {
            // A null answer is parsed as an empty text, so it ends as a null result like any other
            // answer that is not an object.
            JsonElement element = JsonParser.parseString(content == null ? "" : content);
            // Arrays and primitives give null rather than an exception, for example "[]" or "42".
            return element.isJsonObject() ? GSON.fromJson(element, assetClass) : null;
        } catch (JsonParseException e) {
            Debug.v("Not a %s: %s", assetClass.getSimpleName(), e);
            return null;
        }
    }

    @NonNull
    public static ResponseData createAssetsFromResponse(@NonNull Class<? extends Asset> assetClass, @Nullable String content) {
        return createAssetsFromResponse(assetClass, content, null);
    }

    /**
     * Reads a page of a list answer. The model mapping, when given, is a JSON object that renames
     * the server's fields to the model's ({"server_name": "model_name"}) in each record before it
     * is read.
     *
     * @return the page's assets and the list's total (nothing for an answer that is not a page).
     */
    @NonNull
    public static ResponseData createAssetsFromResponse(@NonNull Class<? extends Asset> assetClass, @Nullable String content, @Nullable JsonElement modelMapping) {
        ResponseData responseData = new ResponseData();
        try {
            JsonElement element = JsonParser.parseString(content == null ? "" : content);
            // An answer without "records" is not a page, and the result stays empty with a total
            // of 0.
            if (element.isJsonObject() && element.getAsJsonObject().has("records")) {
                JsonObject page = element.getAsJsonObject();
                // A page without "total_records" reports a total of 0 even when it has records.
                responseData.totalRecords = page.has("total_records") ? page.get("total_records").getAsInt() : 0;
                for (JsonElement record : page.getAsJsonArray("records")) {
                    if (modelMapping != null && modelMapping.isJsonObject() && record.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> rename : modelMapping.getAsJsonObject().entrySet()) {
                            // Each mapping entry moves a value to its new key: with
                            // {"id_str":"id"}, the record {"id_str":"5"} becomes {"id":"5"}. Keys
                            // that are not in the mapping stay as they are.
                            JsonElement value = record.getAsJsonObject().remove(rename.getKey());
                            if (value != null) {
                                // The mapping's values must be strings; getAsString fails on other
                                // kinds of value.
                                record.getAsJsonObject().add(rename.getValue().getAsString(), value);
                            }
                        }
                    }
                    // Records are read in page order, so the assets keep the server's order.
                    responseData.assets.add(GSON.fromJson(record, assetClass));
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            Debug.v("Not a page of %s: %s", assetClass.getSimpleName(), e);
        }
        // Never null; an empty ResponseData means nothing could be read.
        return responseData;
    }
}
