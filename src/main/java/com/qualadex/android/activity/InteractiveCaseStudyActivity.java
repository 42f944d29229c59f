/*
 * Replaces the exhibit screen's source of topics. Instead of the passed assets, it reads the
 * navigation item and yields either one topic or all topics of a grouping, which then fill the
 * tabs as in the parent.
 */
package com.qualadex.android.activity;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * An interactive case study, a tab for each of its topics: the case study grouping of the
 * destination "interactive_case_study" (its resource id), or a topic of the type "Case Study"
 * opened as the destination "topic".
 */
public class InteractiveCaseStudyActivity extends ExhibitTabActivity {

    @NonNull
    @Override
    protected ArrayList<TopicAsset> loadTopics() {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        if ("topic".equals(mNavigationItemAsset.getNavigationDestination())) {
            Parcelable parcelable = mNavigationItemAsset.getExtraParcelable();
            // A TopicAsset passed as the parcelable extra is used as it is. Otherwise the topic is
            // loaded by resource id, and a topic that cannot be found leaves the list empty, so no
            // tab shows.
            TopicAsset topic = parcelable instanceof TopicAsset ? (TopicAsset) parcelable
                    : AssetHelper.loadTopic(getContentResolver(), mNavigationItemAsset.getResourceId());
            if (topic != null) {
                topics.add(topic);
            }
        } else {
            topics.addAll(AssetHelper.loadGroupingTopics(getContentResolver(), mNavigationItemAsset.getResourceId()));
        }
        return topics;
    }
}
