package com.qualadex.android.model;

import com.qualadex.android.annotation.AssetType;

/**
 * Content that comes from the content sync, identified by the server's id.
 */
public interface Syncable {
    int getId();

    /**
     * @return the server's type name of the asset ({@link AssetType}), else its class name.
     */
    default String getType() {
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType != null ? assetType.type() : getClass().getSimpleName();
    }

    /**
     * @return whether the user may highlight text in the asset's content (highlights are saved as
     * {@link HighlightState}s of the asset).
     */
    default boolean isHighlightable() {
        return false;
    }
}
