/*
 * Lists the topics with no parent, ordered by title, as items that open them. Purchased ones are
 * marked from the user's purchased topic ids, and completeSection puts them first and sets the
 * count subtext.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashSet;

/**
 * Loads the home section of a "topics" item: the top-level topics (those without a parent), each an
 * item that opens the topic.
 */
public class HomeSectionTopicsLoader extends HomeSectionBaseLoader {

    public HomeSectionTopicsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        HashSet<Integer> purchasedTopicIds = PurchaseOrderHelper.getPurchaseTopicData(getContext()).purchasedTopicIds;
        // A null projection fetches every column, which TopicAsset needs to build itself from the
        // row. The selection treats both a null parent_id and 0 as top level, because IFNULL turns
        // null into 0.
        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.Topics.CONTENT_URI, null,
                "IFNULL(parent_id, 0)=0", null, "title ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topic = new TopicAsset(cursor);
                NavigationItemAsset item = createItem(topic.getTitle(), "topic", topic.getId(), purchasedTopicIds.contains(topic.getId()));
                // The full topic travels on the item alongside its id and title.
                item.setExtraParcelable(topic);
                data.items.add(item);
            }
            cursor.close();
        }
        return completeSection(data);
    }
}
