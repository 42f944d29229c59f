package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An exam strategy page.
 */
@Api(path = "exam_strategies")
public class ExamStrategyAsset extends BaseAsset {

    public ExamStrategyAsset() {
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
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ExamStrategyAsset(@NonNull Cursor cursor) {
        super(cursor);
    }
}
