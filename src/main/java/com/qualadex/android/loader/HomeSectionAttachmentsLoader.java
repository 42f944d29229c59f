/*
 * Lists the stored attachments of the categories MediaHelper supports, ordered by name, each as an
 * item that opens it. An item is marked purchased when its id is among the user's purchased
 * attachment ids. completeSection then orders the items and counts them.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.HashSet;

/**
 * Loads the home section of an "attachments" item: the attachments the app can open (those
 * MediaHelper supports), each an item that opens it.
 */
public class HomeSectionAttachmentsLoader extends HomeSectionBaseLoader {

    public HomeSectionAttachmentsLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context, navigationItemAsset);
    }

    @Override
    SectionLoaderData loadSectionData(SectionLoaderData data) {
        // Read once before the query, so each row costs only a set lookup rather than a new
        // purchase lookup.
        HashSet<Integer> purchasedAttachmentIds = PurchaseOrderHelper.getPurchaseAttachmentData(getContext()).purchasedAttachmentsIds;
        Cursor cursor = getContext().getContentResolver().query(DatabaseContract.Attachments.CONTENT_URI, new String[]{"id", "name"},
                MediaHelper.getCategoriesSupportedAttachmentsQuerySelection(), null, "name ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is "id" and column 1 is "name", as in the projection above; reordering
                // the projection would break these indexes.
                int id = cursor.getInt(0);
                data.items.add(createItem(cursor.getString(1), "attachment", id, purchasedAttachmentIds.contains(id)));
            }
            cursor.close();
        }
        return completeSection(data);
    }
}
