/*
 * Stores each profile answer as its own row in DatabaseContract.UserProfileStateEntries: read from
 * a cursor, written as ContentValues and parcelled after the BaseState fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

/**
 * One answer of the user's profile, a key and its value; they go to and come from the server as
 * the map of {@link UserProfileState}.
 */
public class UserProfileStateEntry extends BaseState {

    @Expose
    private String key;

    @Expose
    private String value;

    public UserProfileStateEntry() {
    }

    /**
     * A projection without key or value leaves that field null instead of throwing.
     */
    public UserProfileStateEntry(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        column = cursor.getColumnIndex("key");
        if (column != -1) {
            key = cursor.getString(column);
        }
        column = cursor.getColumnIndex("value");
        if (column != -1) {
            value = cursor.getString(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Unlike TopicState, nothing beyond key and value is added here, so every other column
        // comes from BaseState alone.
        ContentValues values = super.getContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Changes only this object; the row changes when getContentValues is written again.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // key and value follow the base fields; a reader has to take them in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(value);
    }
}
