package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An answer of a flashcard: its text and whether it is a right one.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {

    @Expose
    private int flashcard_id;

    @Expose
    private String answer;

    @Expose
    private boolean correct;

    public AnswerAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("answer", answer);
        values.put("correct", correct);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeString(answer);
        dest.writeByte((byte) (correct ? 1 : 0));
    }
}
