/*
 * Holds one category kind's display names and its navigation destination, as synced from the
 * server and cached in the category types table. Gson fills the three @Expose strings; the cursor
 * constructor reads them back, getContentValues writes them, and the parcel constructor and
 * writeToParcel move them between components in a fixed order after the superclass's fields.
 * Insert and delete go through the superclass's generic operations.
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
 * The kind of a category (e.g. flashcards, terms, quizzes), with its names for one and for many.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel source) {
            return new CategoryTypeAsset(source);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    /**
     * Names for one and for many items of this kind; either stays null when neither Gson nor the
     * cursor supplied it.
     */
    @Expose
    private String display_name_singular;

    @Expose
    private String display_name_plural;

    /**
     * The destination that the categories of this type open (e.g. "topic_categories").
     */
    @Expose
    private String navigation_destination;

    public CategoryTypeAsset() {
    }

    /**
     * Each column is optional: an absent one leaves its field null, so a partial projection of the
     * table still loads.
     */
    public CategoryTypeAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("display_name_singular");
        if (column != -1) {
            display_name_singular = cursor.getString(column);
        }
        column = cursor.getColumnIndex("display_name_plural");
        if (column != -1) {
            display_name_plural = cursor.getString(column);
        }
        column = cursor.getColumnIndex("navigation_destination");
        if (column != -1) {
            navigation_destination = cursor.getString(column);
        }
    }

    /**
     * The order is singular, plural, destination, matching writeToParcel; any new field must be
     * added at the same position on both sides.
     */
    protected CategoryTypeAsset(Parcel in) {
        super(in);
        display_name_singular = in.readString();
        display_name_plural = in.readString();
        navigation_destination = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    /**
     * All three strings go in as they are, nulls included, so a missing name clears the stored
     * column.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        values.put("navigation_destination", navigation_destination);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
        dest.writeString(navigation_destination);
    }
}
