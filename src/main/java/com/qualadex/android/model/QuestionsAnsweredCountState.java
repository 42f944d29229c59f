/*
 * Holds one day's count of answered questions. Gson fills date and count from the sync service,
 * the Cursor constructor reads a stored row, and getContentValues writes the two columns after the
 * base state's values, at the questions answered count URI. writeToParcel appends date and then
 * count after the base fields.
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
 * How many questions the user answered on a day ("yyyy-MM-dd"); they come with {@link UserStats}.
 */
public class QuestionsAnsweredCountState extends BaseState {

    @Expose
    private String date;

    @Expose
    private int count;

    public QuestionsAnsweredCountState() {
    }

    public QuestionsAnsweredCountState(@NonNull Cursor cursor) {
        super(cursor);
        // Both columns are optional: a query without one of them leaves date null or count 0.
        int column;
        column = cursor.getColumnIndex("date");
        if (column != -1) {
            date = cursor.getString(column);
        }
        column = cursor.getColumnIndex("count");
        if (column != -1) {
            count = cursor.getInt(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("date", date);
        values.put("count", count);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base state fields, the string first and then the int, so a reader must
        // take them in that order.
        dest.writeString(date);
        dest.writeInt(count);
    }
}
