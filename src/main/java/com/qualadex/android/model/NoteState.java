/*
 * Models a user's note on any syncable asset, pointing to it by id and type. The cursor
 * constructor and getContentValues map the fields to the notes table, including the deleted flag.
 * setNoteable sets the target and setNote sets the text and stamps the times. Parcelling writes
 * the note fields after the base state.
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
 * The user's note on an asset (its id and server type name), with when it was written and last
 * changed (milliseconds); the upload marks it synced only if it was not changed meanwhile. A
 * removed note stays as deleted until the server has it.
 */
@Api(path = "notes")
public class NoteState extends BaseState {

    @Expose
    private int noteable_id;

    @Expose
    private String noteable_type;

    @Expose
    private String note;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public NoteState() {
    }

    /**
     * A missing column leaves its field unset, with the times at 0. A 0 created_at lets the next
     * setNote fill it.
     */
    public NoteState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        column = cursor.getColumnIndex("noteable_id");
        if (column != -1) {
            noteable_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("noteable_type");
        if (column != -1) {
            noteable_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("note");
        if (column != -1) {
            note = cursor.getString(column);
        }
        column = cursor.getColumnIndex("created_at");
        if (column != -1) {
            created_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("updated_at");
        if (column != -1) {
            updated_at = cursor.getLong(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("noteable_id", noteable_id);
        values.put("noteable_type", noteable_type);
        values.put("note", note);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        // The deleted flag goes into the row, so a removed note is kept as a flagged row instead
        // of being dropped.
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(noteable_id);
        dest.writeString(noteable_type);
        dest.writeString(note);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Sets the asset the note is about (its id and server type name).
     */
    public void setNoteable(@NonNull Syncable syncable) {
        // Copies both id and type from the syncable, so notes on different kinds of asset with the
        // same id stay apart.
        noteable_id = syncable.getId();
        noteable_type = syncable.getType();
    }

    public String getNote() {
        return note;
    }

    /**
     * Sets the text; the note counts as made now when it is new, and as changed now.
     */
    public void setNote(@NonNull String note) {
        this.note = note;
        // updated_at takes the current clock divided by 1000. created_at copies it only while
        // created_at is still 0. So the first setNote sets both to the same value, and later calls
        // move only updated_at.
        updated_at = System.currentTimeMillis() / 1000;
        if (created_at == 0) {
            created_at = updated_at;
        }
    }
}
