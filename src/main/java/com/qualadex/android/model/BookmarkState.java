/*
 * Stores a bookmark as the bookmarked asset's id and type, plus an optional context's id and type,
 * filled from any Syncable through setBookmarkable and setContext. getContentValues writes the
 * full row, including mobile_created_at and deleted from the base, so the deleted flag reaches the
 * table along with synced. Cursor and parcel reads follow BaseState's lenient, ordered pattern.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's bookmark of an asset (its id and server type name) seen in a context (e.g. the topic
 * or category it was opened from). A removed bookmark stays as deleted until the server has it.
 */
@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    @Expose
    private int bookmarkable_id;

    @Expose
    private String bookmarkable_type;

    @Expose
    private int context_id;

    @Expose
    private String context_type;

    public BookmarkState() {
    }

    public BookmarkState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // Missing columns keep 0 or null, the same values that setContext(null) produces.
        column = cursor.getColumnIndex("bookmarkable_id");
        if (column != -1) {
            bookmarkable_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("bookmarkable_type");
        if (column != -1) {
            bookmarkable_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("context_id");
        if (column != -1) {
            context_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("context_type");
        if (column != -1) {
            context_type = cursor.getString(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("bookmarkable_id", bookmarkable_id);
        values.put("bookmarkable_type", bookmarkable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type);
        // Put here because the base values include only synced.
        values.put("mobile_created_at", getMobileCreatedAt());
        // Written as a boolean and read back by the base cursor constructor with == 1.
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields the order is int, string, int, string; a reader must follow it.
        super.writeToParcel(dest, flags);
        dest.writeInt(bookmarkable_id);
        dest.writeString(bookmarkable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
    }

    /**
     * Sets the asset bookmarked (its id and server type name).
     */
    public void setBookmarkable(@NonNull Syncable syncable) {
        // For a BaseAsset without @AssetType, such as a CaseAsset with id 12, this stores 12 and
        // "CaseAsset".
        bookmarkable_id = syncable.getId();
        bookmarkable_type = syncable.getType();
    }

    /**
     * Sets the asset the bookmark was made in (e.g. the category of a question), or none.
     */
    public void setContext(@Nullable Syncable context) {
        // A null context stores 0 and null, the same as a row read without those columns.
        context_id = context != null ? context.getId() : 0;
        context_type = context != null ? context.getType() : null;
    }
}
