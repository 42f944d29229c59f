/*
 * Syncs navigation icons as bare assets with no fields of their own. Inserts and deletes use the
 * base builders against the icons table, and rows carry only what the base class writes.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.net.Uri;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An icon of the navigation; items name it by id and the app draws it from its drawable
 * "nav_icon_<id>".
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    public NavigationIconAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Uses the base insert unchanged because the class adds no columns to the row.
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
