/*
 * Records one use of an association. It is loaded leniently from a cursor, written through
 * getContentValues on top of BaseState's values, and parcelled after the four base fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's use of an asset association at a time (milliseconds), which also identifies the
 * state on upload.
 */
@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    @Expose
    private int asset_association_id;

    @Expose
    private long timestamp;

    public AssetAssociationState() {
    }

    public AssetAssociationState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // A missing column leaves the id and the timestamp at 0, as the base reads do.
        column = cursor.getColumnIndex("asset_association_id");
        if (column != -1) {
            asset_association_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("timestamp");
        if (column != -1) {
            timestamp = cursor.getLong(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // The base values hold only synced; the association id and time are added to them.
        ContentValues values = super.getContentValues();
        values.put("asset_association_id", asset_association_id);
        values.put("timestamp", timestamp);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first (_id, mobile_created_at, deleted, synced), then these two.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_association_id);
        dest.writeLong(timestamp);
    }
}
