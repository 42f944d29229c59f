package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A flashcard (question): its type, question and rationale, and the case it belongs to, if any.
 * The question and rationale are what flashcard search looks in.
 */
@Api(path = "flashcards")
@AssetType(type = "V3Flashcard")
public class FlashcardAsset extends BaseAsset {

    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel source) {
            return new FlashcardAsset(source);
        }

        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    @Expose
    private int case_id;

    @Expose
    private String question_type;

    @Expose
    private String question;

    @Expose
    private String rationale;

    public FlashcardAsset() {
    }

    public FlashcardAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("case_id");
        if (column != -1) {
            case_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("question_type");
        if (column != -1) {
            question_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("question");
        if (column != -1) {
            question = cursor.getString(column);
        }
        column = cursor.getColumnIndex("rationale");
        if (column != -1) {
            rationale = cursor.getString(column);
        }
        column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            category_id = cursor.getInt(column);
        }
    }

    protected FlashcardAsset(Parcel in) {
        super(in);
        case_id = in.readInt();
        question_type = in.readString();
        question = in.readString();
        rationale = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("case_id", case_id);
        values.put("question_type", question_type);
        values.put("question", question);
        values.put("rationale", rationale);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(case_id);
        dest.writeString(question_type);
        dest.writeString(question);
        dest.writeString(rationale);
    }

    /**
     * The category the flashcard was loaded in (not stored with it).
     */
    private int category_id;

    public String getQuestion() {
        return question;
    }

    public int getCategoryId() {
        return category_id;
    }
}
