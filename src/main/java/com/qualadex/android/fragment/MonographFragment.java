/*
 * Shows a monograph through TopicFragment's loading and display by overriding its hooks. loadAsset
 * fetches the monograph, and the title, subtitle and content getters map its generic name, trade
 * names and content. The getters' casts hold only while loadAsset returns a MonographAsset.
 */
package com.qualadex.android.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.MonographAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;

/**
 * Shows a monograph (destination "monograph", the navigation item's resource id) as
 * {@link TopicFragment} shows a topic: its generic name, trade names and content, with highlights,
 * bookmark and note.
 */
public class MonographFragment extends TopicFragment {

    public static MonographFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        MonographFragment fragment = new MonographFragment();
        // createArguments is inherited from TopicFragment, so this class receives the same
        // arguments as a topic.
        fragment.setArguments(createArguments(navigationItemAsset));
        return fragment;
    }

    @Nullable
    @Override
    protected Syncable loadAsset(@NonNull Context context) {
        // The navigation item's resource id is used as the monograph id; the result may be null.
        return AssetHelper.loadMonograph(context.getContentResolver(), mNavigationItemAsset.getResourceId());
    }

    @Nullable
    @Override
    protected String getTitle(@NonNull Syncable syncable) {
        // The cast depends on the syncable coming from loadAsset above.
        return ((MonographAsset) syncable).getGenericName();
    }

    @Nullable
    @Override
    protected String getSubtitle(@NonNull Syncable syncable) {
        return ((MonographAsset) syncable).getTradeNames();
    }

    @Nullable
    @Override
    protected String getContent(@NonNull Syncable syncable) {
        return ((MonographAsset) syncable).getContent();
    }
}
