/*
 * Collects the topics behind the exhibits given to the screen and shows one tab per topic.
 * loadTopics flattens mAssets, pulling a grouping's topics from the content resolver, and onCreate
 * hands that list to the adapter the base class created. The adapter makes each page when it is
 * needed: it wraps the page's topic in a navigation item and lets FragmentFactory pick the
 * fragment.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * The exhibit screen (destination "internal_exhibit", opened from a question with the question's
 * exhibits as its assets): a tab for each topic of the exhibits, the topic shown as the "topic"
 * destination shows it. An exhibit is a topic, or a grouping whose topics are its tabs.
 */
public class ExhibitTabActivity extends BasePagerActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_exhibit_tab;
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new TopicsPagerAdapter(this, mFragmentManager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<TopicAsset> topics = loadTopics();
        Debug.v("topics: %d", topics.size());
        // This must come after super.onCreate, which created mAdapter and linked it to the tabs.
        mAdapter.setAssets(topics);
        // One page needs no tabs.
        mTabLayout.setVisibility(topics.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * @return the topics to show as tabs, in the order of the exhibits.
     */
    @NonNull
    protected ArrayList<TopicAsset> loadTopics() {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        // mAssets can be null. The list then stays empty, and the tab strip is hidden because it
        // is hidden for fewer than two topics.
        if (mAssets != null) {
            for (BaseAsset asset : mAssets) {
                if (asset instanceof TopicAsset) {
                    topics.add((TopicAsset) asset);
                } else if (asset instanceof GroupingAsset) {
                    topics.addAll(AssetHelper.loadGroupingTopics(getContentResolver(), asset.getId()));
                }
            }
        }
        return topics;
    }

    /**
     * A page for each topic, with the topic's title on its tab.
     */
    public static class TopicsPagerAdapter extends BasePagerAdapter {

        public TopicsPagerAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Positions match the list from loadTopics, so every asset here is a TopicAsset; the
            // cast would fail for any other kind.
            TopicAsset topic = (TopicAsset) mAssets.get(position);
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(topic.getId());
            navigationItemAsset.setExtraString(topic.getTitle());
            // The whole topic goes along as the parcelable extra, in addition to its id and title.
            navigationItemAsset.setExtraParcelable(topic);
            // mContext is cast to Activity. The adapter is built with this activity, so the cast
            // holds here.
            return FragmentFactory.getFragment((Activity) mContext, navigationItemAsset);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String title = ((TopicAsset) mAssets.get(position)).getTitle();
            // Titles may carry HTML markup. fromHtml renders it and toString drops the styling, so
            // the tab shows plain text; a null title leaves the tab without text.
            return title != null ? Html.fromHtml(title).toString() : null;
        }
    }
}
