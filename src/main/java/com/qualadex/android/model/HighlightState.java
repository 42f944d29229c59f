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
 * Text the user highlighted in an asset (its id and server type name). A removed highlight stays
 * as deleted until the server has it.
 */
@Api(path = "highlights")
public class HighlightState extends BaseState {

    @Expose
    private int highlightable_id;

    @Expose
    private String highlightable_type;

    @Expose
    private String highlight_text;

    public HighlightState() {
    }

    public HighlightState(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        column = cursor.getColumnIndex("highlightable_id");
        if (column != -1) {
            highlightable_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("highlightable_type");
        if (column != -1) {
            highlightable_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("highlight_text");
        if (column != -1) {
            highlight_text = cursor.getString(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("highlightable_id", highlightable_id);
        values.put("highlightable_type", highlightable_type);
        values.put("highlight_text", highlight_text);
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Highlights.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(highlightable_id);
        dest.writeString(highlightable_type);
        dest.writeString(highlight_text);
    }
}
