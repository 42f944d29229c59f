package com.qualadex.android;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by a screen (an activity) that opens the navigation items its lists show, e.g. the
 * items of {@link com.qualadex.android.adapter.NavigationItemAdapter}.
 */
public interface NavigationItemsCallback {

    /**
     * Called when the user taps a navigation item.
     *
     * @param navigationItemAsset The item tapped.
     */
    void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
}
