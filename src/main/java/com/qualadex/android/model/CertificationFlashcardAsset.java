/*
 * Represents one certification question row, keyed by its own id and by the user_certification_id
 * it belongs to, and converts it between the database, a Parcel and Gson JSON. Inserts go to the
 * certification flashcards content URI with user_certification_id, question_type and
 * delivery_date. Deletion targets a per-row URI built from both ids rather than using a selection.
 * The correct flag is read only from a Cursor that joins flashcard state, as
 * PROJECTION_JOIN_FLASHCARD_STATE does, and is never written back by getContentValues or the
 * Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class CertificationFlashcardAsset extends BaseAsset {

    @Expose
    private String question_type;

    /**
     * Filled by the setter, the Cursor constructor or the Parcel; both insert and delete need it,
     * since deletion builds its URI from it.
     */
    private int user_certification_id;

    /**
     * A Boolean object rather than a primitive, so it can hold three states. It is null when the
     * joined column is SQL NULL, when the cursor has no correct column, or when the object did not
     * come from a cursor.
     */
    private Boolean correct;

    /**
     * Joins question rows with flashcard_states so a single query returns each question together
     * with its stored correct flag.
     */
    public static final String[] PROJECTION_JOIN_FLASHCARD_STATE = {
            "ase_flashcards.id",
            "ase_flashcards.user_certification_id",
            "ase_flashcards.question_type",
            "ase_flashcards.delivery_date",
            "flashcard_states.correct"
    };

    public CertificationFlashcardAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        // The two ids form the row's URI. For example, user certification 12 and question 345
        // become buildCertificationFlashcardUri("12", "345"), and no selection is added.
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                DatabaseContract.CertificationFlashcards.buildCertificationFlashcardUri(
                                        String.valueOf(user_certification_id),
                                        String.valueOf(id)
                                )
                        )
                )
                        .build()
        );
        return cpo;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        cpo.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build()
        );
        return cpo;
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        // The correct flag is not included, so an insert never records an answer result in this
        // table.
        values.put("user_certification_id", user_certification_id);
        values.put("question_type", question_type);
        values.put("delivery_date", delivery_date);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CertificationFlashcards.CONTENT_URI;
    }

    public int getUserCertificationId() {
        return user_certification_id;
    }

    public void setUserCertificationId(int userCertificationId) {
        user_certification_id = userCertificationId;
    }

    public String getQuestionType() {
        return question_type;
    }

    public void setQuestionType(String questionType) {
        this.question_type = questionType;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public void setCorrect(@Nullable Boolean correct) {
        this.correct = correct;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Beyond the base fields, only user_certification_id is parcelled, so question_type,
        // delivery_date and correct come back as null, 0 and null.
        super.writeToParcel(out, flags);

        out.writeInt(user_certification_id);
    }

    public static final Parcelable.Creator<CertificationFlashcardAsset> CREATOR = new Parcelable.Creator<CertificationFlashcardAsset>() {
        @Override
        public CertificationFlashcardAsset createFromParcel(Parcel in) {
            return new CertificationFlashcardAsset(in);
        }

        @Override
        public CertificationFlashcardAsset[] newArray(int size) {
            return new CertificationFlashcardAsset[size];
        }
    };

    public CertificationFlashcardAsset(Parcel in) {
        super(in);

        // Read after super(in), in the same order that writeToParcel writes.
        user_certification_id = in.readInt();
    }

    // Cursor

    public CertificationFlashcardAsset(@NonNull final Cursor cursor) {
        super(cursor);

        int column;

        column = cursor.getColumnIndex("user_certification_id");
        if (column != -1) {
            user_certification_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("question_type");
        if (column != -1) {
            question_type = cursor.getString(column);
        }

        // Read as a long because the value is in milliseconds and can exceed the range of an int.
        column = cursor.getColumnIndex("delivery_date");
        if (column != -1) {
            delivery_date = cursor.getLong(column);
        }

        column = cursor.getColumnIndex("correct");
        if (column != -1) {
            // SQL NULL maps to null, 1 to true, and any other value to false; for example, a
            // stored 0 reads as false.
            correct = cursor.isNull(column) ? null : cursor.getInt(column) == 1;
        }
    }

    /**
     * When the question is (or was) delivered to the user, in milliseconds.
     */
    @Expose
    private long delivery_date;

    public long getDeliveryDate() {
        return delivery_date;
    }
}
