/*
 * Keeps a user-built quiz in the user_quizzes table under the local id from BaseState, while
 * quiz_id and category_id follow the server; Gson maps quiz_id and quiz_name to the JSON names id
 * and name. The flashcard ids travel in JSON and in parcels but not in the quiz row, and the
 * loaded FlashcardAsset list goes into neither the row nor the parcel. The deleted flag from
 * BaseState is written with the row.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A quiz the user built from chosen flashcards. On the device it is kept under a local id (counted
 * down from Integer.MAX_VALUE) and answered in a category of the same id until the server, on
 * upload, gives it its quiz id and its own category id. A deleted quiz is kept as deleted until the
 * server has removed it, so that its local id is not given out again.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {

    /**
     * Named id in the JSON yet kept apart from the local id BaseState holds for the row.
     */
    @Expose
    @SerializedName("id")
    private int quiz_id;

    @Expose
    private int category_id;

    @Expose
    @SerializedName("name")
    private String quiz_name;

    /**
     * Starts as an empty array, so a new quiz has no flashcards rather than a null array.
     */
    @Expose
    private int[] flashcard_ids = new int[0];

    @Expose
    private boolean review_after_finish;

    /**
     * The quiz's flashcards, when loaded with them.
     */
    private ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    public UserQuizAsset() {
    }

    /**
     * Reads a row of user_quizzes (its flashcards are loaded apart).
     */
    public UserQuizAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Each column is optional; a missing one leaves quiz_id and category_id at 0, the name
        // null and review_after_finish false.
        int column = cursor.getColumnIndex("quiz_id");
        if (column != -1) {
            quiz_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            category_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            quiz_name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("review_after_finish");
        if (column != -1) {
            // Stored as an integer; only 1 reads as true.
            review_after_finish = cursor.getInt(column) == 1;
        }
    }

    /**
     * @return the quiz's columns; its local id and its flashcards are stored apart.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // quiz_id and category_id are written even while 0, so a quiz not yet uploaded is stored
        // with those zeros.
        values.put("quiz_id", quiz_id);
        values.put("category_id", category_id);
        values.put("name", quiz_name);
        values.put("review_after_finish", review_after_finish);
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    /**
     * @return the server's id of the quiz, 0 until it is uploaded.
     */
    public int getQuizId() {
        return quiz_id;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        category_id = categoryId;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public void setQuizName(String quizName) {
        quiz_name = quizName;
    }

    @NonNull
    public int[] getFlashcardIds() {
        return flashcard_ids;
    }

    public void setFlashcardIds(@NonNull int[] flashcardIds) {
        flashcard_ids = flashcardIds;
    }

    public void setReviewAfterFinish(boolean reviewAfterFinish) {
        review_after_finish = reviewAfterFinish;
    }

    @NonNull
    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public void setFlashcardAssets(@NonNull ArrayList<FlashcardAsset> flashcardAssets) {
        this.flashcardAssets = flashcardAssets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first; flashcardAssets is left out, so the loaded flashcards do not
        // travel with the quiz.
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeInt(category_id);
        dest.writeString(quiz_name);
        dest.writeIntArray(flashcard_ids);
        // The boolean goes in as one byte, 1 or 0, after the flashcard ids.
        dest.writeByte((byte) (review_after_finish ? 1 : 0));
    }

    @NonNull
    @Override
    public String toString() {
        // _id is the local id from BaseState, printed beside the server's quiz_id so the two can
        // be told apart.
        return "UserQuizAsset{_id=" + getId() + ", quiz_id=" + quiz_id + ", category_id=" + category_id + ", name=" + quiz_name + ", deleted=" + isDeleted() + "}";
    }
}
