package com.qualadex.android.model;

/**
 * Content that comes from the content sync, identified by the server's id.
 */
public interface Syncable {
    int getId();
}
