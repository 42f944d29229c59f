/*
 * Plain record of one row of sync history. One constructor starts a fresh entry for a kind of
 * content, the other reads a stored row, and callers update the public fields in place.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * When a kind of content (asset_uri, the simple name of its asset class) was last synced, in the
 * server's time (seconds; 0 for never), and whether it still waits for its first sync, which the
 * app needs before it can be used (priority). numOfInserts counts the rows the last sync wrote.
 */
public class SyncHistoryItem {

    public String asset_uri;

    public long updated_at;

    /**
     * A new entry starts as priority, which matches a kind of content that has never been synced.
     */
    public boolean priority = true;

    public int numOfInserts;

    public SyncHistoryItem(@NonNull String assetUri) {
        asset_uri = assetUri;
    }

    /**
     * Reads a row of sync_history.
     */
    public SyncHistoryItem(@NonNull Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks one of these
        // columns. numOfInserts is not read here and stays 0.
        asset_uri = cursor.getString(cursor.getColumnIndexOrThrow("asset_uri"));
        updated_at = cursor.getLong(cursor.getColumnIndexOrThrow("updated_at"));
        priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority")) == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncHistoryItem{" + asset_uri + ", updated_at=" + updated_at + ", priority=" + priority + "}";
    }
}
