/*
 * Stores a named navigation group as a synced asset. The cursor constructor reads the base columns
 * and then the name. getContentValues adds the name to the base values for the insert that
 * insertOperations builds. Parcelling writes the base fields and then the name.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A named group of navigation items (e.g. "shortcuts", the items offered as launcher shortcuts).
 */
@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    @Expose
    private String name;

    public NavigationGroupAsset() {
    }

    public NavigationGroupAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // A query without a name column leaves the name null, and getContentValues then stores
        // null.
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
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
        // Added on top of the base values, so the name is written to the same row as the id and
        // the other base columns.
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, so any reader must take the base fields first and the
        // name last.
        dest.writeString(name);
    }
}
