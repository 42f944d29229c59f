/*
 * Wraps an attachment's JSON content meta and reads three optional string fields from it on
 * demand. Nothing is parsed or copied when the object is built, so every getter looks its key up
 * again in the same JsonElement.
 */
package com.qualadex.android.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

/**
 * The HumanKit (3D anatomy) content described by an attachment's content meta: the module's id
 * ("content_id"), its title and its thumbnail's URL.
 */
public class HKData {

    @Nullable
    private final JsonElement mContentMeta;

    public HKData(@Nullable JsonElement contentMeta) {
        mContentMeta = contentMeta;
    }

    /**
     * @return the meta's string value of the key, or null.
     */
    @Nullable
    private String get(@NonNull String key) {
        // Returns null when the meta is absent or not an object, when the key is missing, or when
        // its value is an array, an object or JSON null. A number comes back as text, so
        // {"content_id": 42} gives "42".
        if (mContentMeta != null && mContentMeta.isJsonObject()) {
            JsonElement value = mContentMeta.getAsJsonObject().get(key);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    /**
     * @return the id of the module that the viewer loads ("content_id").
     */
    @Nullable
    public String getContentId() {
        return get("content_id");
    }

    @Nullable
    public String getContentTitle() {
        return get("title");
    }

    @Nullable
    public String getContentThumbnailUrl() {
        return get("thumbnail_url");
    }

    @NonNull
    @Override
    public String toString() {
        return "HKData{" + mContentMeta + "}";
    }
}
