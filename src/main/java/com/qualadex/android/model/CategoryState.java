/*
 * Carries one user's progress row for a category between the local database, the server's JSON and
 * Android parcels. A row is read through the cursor constructor, changed with the setters, and
 * written back through getContentValues to the URI from getDatabaseUri. Gson fills and writes only
 * the @Expose fields. The parcel constructor and writeToParcel must keep the same field order,
 * after the superclass's own data.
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
 * A user's progress in a category (a quiz): its status, the number of the question reached and
 * the longest streak of right answers.
 */
@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Columns of the category states query, which joins categories and user quizzes; "number" is
     * qualified by the provider since categories have one too.
     */
    public static final String[] PROJECTION = new String[]{
            "category_states._id",
            "category_states.category_id",
            "category_states.category_status_id",
            "number",
            "category_states.longest_streak",
            "category_states.mobile_created_at",
            "category_states.synced",
    };

    /**
     * Rebuilds a state from a parcel through the protected parcel constructor, which Android needs
     * in order to unparcel this type.
     */
    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel source) {
            return new CategoryState(source);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    @Expose
    private int category_id;

    @Expose
    private int category_status_id;

    @Expose
    private int number;

    /**
     * This class never compares or raises the streak on its own; callers decide when a new run
     * beats it and set it.
     */
    @Expose
    private int longest_streak;

    public CategoryState() {
    }

    /**
     * Reads each column only when the cursor has it, since getColumnIndex returns -1 for an absent
     * column, so a narrower projection leaves the missing fields at 0 instead of failing.
     */
    public CategoryState(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            category_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("category_status_id");
        if (column != -1) {
            category_status_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("number");
        if (column != -1) {
            number = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("longest_streak");
        if (column != -1) {
            longest_streak = cursor.getInt(column);
        }
    }

    /**
     * Reads the four ints in exactly the order writeToParcel writes them, after the superclass's
     * fields; changing one side alone shifts every later value.
     */
    protected CategoryState(Parcel in) {
        super(in);
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass's columns and adds this row's; the keys must be the column
        // names the cursor constructor reads back.
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("category_status_id", category_status_id);
        values.put("number", number);
        values.put("longest_streak", longest_streak);
        values.put("mobile_created_at", getMobileCreatedAt());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        category_status_id = categoryStatusId;
    }

    /**
     * Sets the index of the next question of the quiz.
     */
    public void setNumber(int number) {
        // No range check: a negative or past-the-end index is stored as given.
        this.number = number;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        longest_streak = longestStreak;
    }
}
