/*
 * Holds the fields every user state shares and reads them from cursors and parcels. The local _id
 * is separate from any server id, and getContentValues contributes only synced; subclasses add
 * mobile_created_at, deleted and their own columns themselves. Subclasses parcel these four base
 * fields first, in the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * A user's state (answers, progress, bookmarks...), stored locally under its own "_id" with the
 * user's id, and uploaded to the server. "synced" tells whether the server has the current
 * version; "mobile_created_at" is when the device made it, which also identifies it on upload.
 */
public abstract class BaseState extends Asset {

    private int _id;

    @Expose
    private long mobile_created_at;

    @Expose
    private boolean deleted;

    /**
     * Also local only: it is stored but never serialised to JSON.
     */
    private boolean synced;

    public BaseState() {
    }

    /**
     * Reads the columns the cursor has; missing ones keep their defaults.
     */
    public BaseState(@NonNull Cursor cursor) {
        int column = cursor.getColumnIndex("_id");
        if (column != -1) {
            _id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("mobile_created_at");
        if (column != -1) {
            mobile_created_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("synced");
        if (column != -1) {
            // Only exactly 1 counts as true; any other stored value reads as false.
            synced = cursor.getInt(column) == 1;
        }
        column = cursor.getColumnIndex("deleted");
        if (column != -1) {
            deleted = cursor.getInt(column) == 1;
        }
    }

    /**
     * Reads must mirror writeToParcel: an int, a long, then two bytes.
     */
    protected BaseState(@NonNull Parcel in) {
        _id = in.readInt();
        mobile_created_at = in.readLong();
        deleted = in.readByte() != 0;
        synced = in.readByte() != 0;
    }

    /**
     * @return the URI of the state's table.
     */
    public abstract Uri getDatabaseUri();

    /**
     * @return the stored columns; subclasses add theirs, the time of creation included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which the cursor constructor tests with == 1.
        values.put("synced", synced);
        return values;
    }

    /**
     * @return the local row id.
     */
    public int getId() {
        return _id;
    }

    /**
     * Sets the local row id, for a state stored under an id of its own choosing.
     */
    public void setId(int id) {
        _id = id;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeLong(mobile_created_at);
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
    }

    /**
     * Sets when the device made (or last reset) the state, in milliseconds.
     */
    public void setMobileCreatedAt(long mobileCreatedAt) {
        mobile_created_at = mobileCreatedAt;
    }
}
