/*
 * Syncs profile questions into DatabaseContract.UserProfileConfigurations, one row per question
 * holding the profile column it fills and its classification id on top of the base asset columns.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A question of the user profile: the profile column it fills, for users of a classification.
 */
@Api(path = "user_profile_configurations")
public class UserProfileConfigurationAsset extends BaseAsset {

    @Expose
    private String user_profile_column_name;

    @Expose
    private int classification_id;

    public UserProfileConfigurationAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The configuration owns no child rows, so insert and delete are just the base operations
        // for its own row.
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("classification_id", classification_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two fields follow the base fields, in the order getContentValues puts them; a reader
        // has to keep that order.
        super.writeToParcel(dest, flags);
        dest.writeString(user_profile_column_name);
        dest.writeInt(classification_id);
    }
}
