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
 * A certification the user is enrolled in, with the flashcards the server delivered for it.
 */
@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {

    @Expose
    private int user_id;

    @Expose
    private int certification_id;

    @Expose
    private ArrayList<CertificationFlashcardAsset> flashcards = new ArrayList<>();

    /**
     * @return the operations that store the enrolment and its delivered flashcards.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = insertOperations();
        for (CertificationFlashcardAsset flashcard : flashcards) {
            flashcard.setUserCertificationId(id);
            operations.addAll(flashcard.createInsertDatabaseOperations());
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("user_id", user_id);
        values.put("certification_id", certification_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserCertifications.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(user_id);
        dest.writeInt(certification_id);
        dest.writeTypedList(flashcards);
    }

    public UserCertificationAsset() {
    }

    /**
     * Reads a row of the user certifications table (without its flashcards).
     */
    public UserCertificationAsset(@androidx.annotation.NonNull android.database.Cursor cursor) {
        super(cursor);
        user_id = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
        certification_id = cursor.getInt(cursor.getColumnIndexOrThrow("certification_id"));
    }

    public int getCertificationId() {
        return certification_id;
    }
}
