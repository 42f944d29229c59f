/*
 * Lets code handle synced content of any type through its server id and type name. Highlights are
 * allowed only for implementers that override isHighlightable.
 */
package com.qualadex.android.model;

/**
 * Content that comes from the content sync, identified by the server's id.
 */
public interface Syncable {
    int getId();

    /**
     * @return the server's type name of the asset (e.g. "Topic").
     */
    String getType();

    /**
     * @return whether the user may highlight text in the asset's content (highlights are saved as
     * {@link HighlightState}s of the asset).
     */
    default boolean isHighlightable() {
        return false;
    }
}
