package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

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
        ContentValues values = super.getContentValues();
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
}
