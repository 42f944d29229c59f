/*
 * Holds one named status row, synced from the server and stored in the category statuses table. It
 * is built from a cursor, from a parcel, or by Gson from the @Expose name. Database writes go
 * through the inherited insertOperations and deleteOperations against the URI from getDatabaseUri,
 * using the columns from getContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A status a category state can have; {@link CategoryStatus} maps the known names to their ids.
 */
@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseAsset {

    public static final Parcelable.Creator<CategoryStatusAsset> CREATOR = new Parcelable.Creator<CategoryStatusAsset>() {
        @Override
        public CategoryStatusAsset createFromParcel(Parcel source) {
            return new CategoryStatusAsset(source);
        }

        @Override
        public CategoryStatusAsset[] newArray(int size) {
            return new CategoryStatusAsset[size];
        }
    };

    @Expose
    private String name;

    public CategoryStatusAsset() {
    }

    /**
     * A cursor without a name column leaves name null rather than throwing.
     */
    public CategoryStatusAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
    }

    /**
     * Must read in writeToParcel's order: superclass data first, then the name.
     */
    protected CategoryStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    /**
     * Uses the superclass's generic operations, unlike ExhibitAsset, which builds its own per-item
     * rows.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // A null name is put as SQL NULL and clears the stored value.
        values.put("name", name);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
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
        dest.writeString(name);
    }
}
