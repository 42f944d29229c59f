/*
 * Holds one record of what the user did with a topic: a topic id and a status. The record has
 * three forms that must agree: a database row (read by the cursor constructor, written by
 * getContentValues to the topic states table), a parcel, and the fields the API exchanges. A state
 * made with the two-argument constructor stamps its creation time in the base state, so
 * getContentValues writes that time to the row too.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * What the user did with a topic, e.g. the status "viewed".
 */
@Api(path = "topic_states")
public class TopicState extends BaseState {

    @Expose
    private int topic_id;

    @Expose
    private String status;

    public TopicState() {
    }

    public TopicState(@NonNull Cursor cursor) {
        super(cursor);
        // getColumnIndex gives -1 for a column the query did not select, so a narrow projection
        // leaves topic_id at 0 and status at null instead of failing.
        int column;
        column = cursor.getColumnIndex("topic_id");
        if (column != -1) {
            topic_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("status");
        if (column != -1) {
            status = cursor.getString(column);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("topic_id", topic_id);
        values.put("status", status);
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads these back in the same order: the base state first, then
        // topic_id, then status. A change here must be made there as well.
        super.writeToParcel(dest, flags);
        dest.writeInt(topic_id);
        dest.writeString(status);
    }

    protected TopicState(@NonNull Parcel in) {
        super(in);
        topic_id = in.readInt();
        status = in.readString();
    }

    public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {
        @Override
        public TopicState createFromParcel(Parcel source) {
            return new TopicState(source);
        }

        @Override
        public TopicState[] newArray(int size) {
            return new TopicState[size];
        }
    };

    /**
     * A state of the topic with the status (e.g. "viewed"), made now.
     */
    public TopicState(int topicId, @NonNull String status) {
        topic_id = topicId;
        this.status = status;
        // Milliseconds since the epoch, taken from the wall clock at the moment of construction.
        setMobileCreatedAt(System.currentTimeMillis());
    }
}
