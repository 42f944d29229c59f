/*
 * Plain holder that a paged download fills field by field. The asset list is final and created
 * empty, so pages append to it in place and it is never null.
 */
package com.qualadex.android.network;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;

/**
 * The assets of one download from the sync service, gathered over its pages, with the outcome of
 * the last page: whether it succeeded, its HTTP status, and the time to store as the last update
 * (the server's time of the first page, or the time asked from when a page failed).
 */
public class AssetData<T extends Asset> {

    public boolean successful;

    public int status;

    public long lastUpdatedAt;

    public final ArrayList<T> assets = new ArrayList<>();
}
