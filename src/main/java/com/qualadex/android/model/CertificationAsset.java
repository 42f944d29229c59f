package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A certification a user can enrol in.
 */
@Api(path = "certifications")
public class CertificationAsset extends BaseAsset {

    @Expose
    private String name;

    public CertificationAsset() {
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
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Certifications.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    /**
     * Reads a row of the certifications table.
     */
    public CertificationAsset(@NonNull android.database.Cursor cursor) {
        super(cursor);
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    }

    public String getName() {
        return name;
    }

    /**
     * Seconds the user has for each question of the certification's exam; 0 for no limit.
     */
    @Expose
    private int seconds_per_question;

    /**
     * Right answers (credits) needed to pass.
     */
    @Expose
    private int minimum_credits_required;

    public int getSecondsPerQuestion() {
        return seconds_per_question;
    }

    public int getMinimumCreditsRequired() {
        return minimum_credits_required;
    }
}
