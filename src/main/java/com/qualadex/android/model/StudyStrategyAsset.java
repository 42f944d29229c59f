package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A study strategy page.
 */
@Api(path = "study_strategies")
public class StudyStrategyAsset extends BaseAsset {

    public StudyStrategyAsset() {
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
    public Uri getDatabaseUri() {
        return DatabaseContract.StudyStrategies.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public StudyStrategyAsset(@NonNull Cursor cursor) {
        super(cursor);
    }
}
