/*
 * Holds the theme's style sheet from the sync service. getContentValues adds content_css to the
 * base asset's columns for the row at the themes URI, and insert and delete operations come from
 * the base class helpers.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The app's theme; the sync downloads the one the app record names (themes/id).
 */
@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    public ThemeAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Stored as the server sent it; the value is null when the answer carried no content_css.
        values.put("content_css", content_css);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The style sheet that content markup is shown with.
     */
    @Expose
    private String content_css;
}
