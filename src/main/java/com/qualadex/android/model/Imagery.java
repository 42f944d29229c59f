/*
 * ImageAsset implements this and always prefers the saved copy.
 */
package com.qualadex.android.model;

/**
 * An image that can be shown from its URL, or from the copy saved on the device when
 * {@link #isLoadFromStorage()} says so.
 */
public interface Imagery {
    String getUrl();

    void setUrl(String url);

    boolean isLoadFromStorage();
}
