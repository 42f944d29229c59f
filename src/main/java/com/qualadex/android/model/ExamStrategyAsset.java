/*
 * Holds one exam strategy's title and markup text, synced from the server and cached in the exam
 * strategies table. Gson fills the two @Expose fields, getContentValues writes them, and the
 * cursor constructor reads them back, each column optional. Insert and delete use the superclass's
 * generic operations.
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
    public ContentValues getContentValues() {
        // Null fields are written as SQL NULL, clearing the stored column.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content", content);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ExamStrategies.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The strategy's title and its text (markup).
     */
    @Expose
    private String name;

    @Expose
    private String content;

    /**
     * A missing column leaves its field null instead of throwing, so a narrower projection still
     * loads.
     */
    public ExamStrategyAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("content");
        if (column != -1) {
            content = cursor.getString(column);
        }
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
