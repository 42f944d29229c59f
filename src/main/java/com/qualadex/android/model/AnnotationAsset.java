/*
 * A note record that the sync stores in the provider's annotations table and that screens read
 * back by cursor. It adds only a body to the base asset, writing it into the row values and
 * reading it from a cursor. Insert and delete use the base class's generic operations.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A note that content markup refers to by id.
 */
@Api(path = "annotations")
public class AnnotationAsset extends BaseAsset {

    public AnnotationAsset() {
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
        // The base values come first and body is added on top, so the row holds the shared columns
        // plus the text.
        ContentValues values = super.getContentValues();
        values.put("body", body);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The note's text (markup).
     */
    @Expose
    private String body;

    public AnnotationAsset(@NonNull Cursor cursor) {
        super(cursor);
        // A cursor without a body column, for example from a narrower projection, leaves body null
        // instead of failing.
        int column = cursor.getColumnIndex("body");
        if (column != -1) {
            body = cursor.getString(column);
        }
    }

    public String getBody() {
        return body;
    }
}
