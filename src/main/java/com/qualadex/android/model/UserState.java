/*
 * Holds one user state row and its longest streak, and moves it between a database cursor,
 * ContentValues for the content provider and a Parcel. Each of the three paths runs the BaseState
 * part first and then adds longest_streak, by column name or by position.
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
 * The user's study record kept on the device, e.g. the longest streak of right answers.
 */
@Api(path = "user_states")
public class UserState extends BaseState {

    @Expose
    private int longest_streak;

    public UserState() {
    }

    public UserState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // A cursor without this column gets index -1, which leaves longest_streak at 0 instead of
        // failing on a narrower projection.
        column = cursor.getColumnIndex("longest_streak");
        if (column != -1) {
            longest_streak = cursor.getInt(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("longest_streak", longest_streak);
        values.put("mobile_created_at", getMobileCreatedAt());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseState's fields are written first and the int last, so whatever reads the parcel must
        // take them in that order.
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }
}
