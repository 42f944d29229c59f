/*
 * Holds an enrolment in two layers: the @Expose fields, synced from the server and stored in the
 * user certifications table with the delivered flashcards, and transient progress worked out on
 * the device. setCertificationAsset and setProgress fill the transient layer, and
 * getUserCertificationState reads both layers, so until they are called it returns the server's
 * state unchanged. The progress getters return 0 or an empty list until setProgress has run.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A certification the user is enrolled in, with the flashcards the server delivered for it.
 */
@Api(path = "user_certifications")
public class UserCertificationAsset extends BaseAsset {

    @Expose
    private int user_id;

    @Expose
    private int certification_id;

    /**
     * Written to parcels with writeTypedList and stored through each flashcard's own insert
     * operations.
     */
    @Expose
    private ArrayList<CertificationFlashcardAsset> flashcards = new ArrayList<>();

    /**
     * @return the operations that store the enrolment and its delivered flashcards.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The enrolment's row comes first, then each flashcard's operations, every flashcard first
        // stamped with this enrolment's id so its rows point back to it; with no flashcards only
        // the enrolment is inserted.
        ArrayList<ContentProviderOperation> operations = insertOperations();
        for (CertificationFlashcardAsset flashcard : flashcards) {
            flashcard.setUserCertificationId(id);
            operations.addAll(flashcard.createInsertDatabaseOperations());
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deletes the enrolment's own operations only; the flashcard rows added on insert are not
        // part of them.
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("user_id", user_id);
        values.put("certification_id", certification_id);
        values.put("expires_at", expires_at);
        values.put("user_certification_state", user_certification_state);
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
        // The fields follow the base ones in this order, expires_at and user_certification_state
        // after the flashcard list; the certification and the progress fields are not written.
        super.writeToParcel(dest, flags);
        dest.writeInt(user_id);
        dest.writeInt(certification_id);
        dest.writeTypedList(flashcards);
        dest.writeLong(expires_at);
        dest.writeInt(user_certification_state);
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
        expires_at = cursor.getLong(cursor.getColumnIndexOrThrow("expires_at"));
        user_certification_state = cursor.getInt(cursor.getColumnIndexOrThrow("user_certification_state"));
    }

    public int getCertificationId() {
        return certification_id;
    }

    /**
     * The value user_certification_state holds while credits are still being earned;
     * getUserCertificationState may report it as STATE_COMPLETED.
     */
    public static final int STATE_IN_PROGRESS = 2;

    /**
     * The user has earned the credits the certification requires.
     */
    public static final int STATE_COMPLETED = 3;

    /**
     * When the enrolment ends (milliseconds; 0 for never).
     */
    @Expose
    private long expires_at;

    /**
     * One of the STATE_ values, as the server knows the enrolment.
     */
    @Expose
    private int user_certification_state;

    /**
     * Transient, so Gson skips it and the progress fields below; none of them comes from or goes
     * to the server.
     */
    private transient CertificationAsset mCertificationAsset;

    /**
     * The delivered questions the user has not answered yet.
     */
    private transient ArrayList<CertificationFlashcardAsset> mAvailableQuestions = new ArrayList<>();

    private transient int mNumberOfAnsweredQuestions;

    private transient int mNumberOfEarnedCredits;

    private transient long mNextQuestionsDeliveryDate;

    public int getUserId() {
        return user_id;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    @Nullable
    public CertificationAsset getCertificationAsset() {
        return mCertificationAsset;
    }

    public void setCertificationAsset(@Nullable CertificationAsset certificationAsset) {
        mCertificationAsset = certificationAsset;
    }

    /**
     * @return the state the server gives, except that an enrolment in progress whose earned credits
     * reach the certification's minimum reads as completed.
     */
    public int getUserCertificationState() {
        // A minimum of 0 or less never promotes, since 0 earned credits would otherwise count as
        // completed. E.g. state 2, minimum 10 and 10 earned credits give 3; 9 earned credits give
        // 2.
        if (user_certification_state == STATE_IN_PROGRESS && mCertificationAsset != null
                && mCertificationAsset.getMinimumCreditsRequired() > 0
                && mNumberOfEarnedCredits >= mCertificationAsset.getMinimumCreditsRequired()) {
            return STATE_COMPLETED;
        }
        return user_certification_state;
    }

    @NonNull
    public ArrayList<CertificationFlashcardAsset> getAvailableQuestions() {
        return mAvailableQuestions;
    }

    public int getNumberOfAnsweredQuestions() {
        return mNumberOfAnsweredQuestions;
    }

    /**
     * @return the delivered questions answered right.
     */
    public int getNumberOfEarnedCredits() {
        return mNumberOfEarnedCredits;
    }

    /**
     * @return when the next questions are delivered (milliseconds), 0 when none is scheduled.
     */
    public long getNextQuestionsDeliveryDate() {
        return mNextQuestionsDeliveryDate;
    }

    /**
     * Works out the progress from the enrolment's questions, each read with the user's answer
     * (its correct value, null when unanswered): a question delivered by now and unanswered is
     * available; an answered one counts as answered and, when right, as a credit; the earliest
     * delivery after now is the next delivery date.
     */
    public void setProgress(@NonNull List<CertificationFlashcardAsset> questions, long now) {
        // All totals restart from zero, so a second call replaces the earlier progress rather than
        // adding to it; a new list is made, so a list returned before stays as it was.
        mAvailableQuestions = new ArrayList<>();
        mNumberOfAnsweredQuestions = 0;
        mNumberOfEarnedCredits = 0;
        mNextQuestionsDeliveryDate = 0;
        for (CertificationFlashcardAsset question : questions) {
            // A question due exactly at now counts as delivered. E.g. now 100 with questions due
            // at 50 answered right, 60 unanswered, 200 and 150 gives one available, one answered,
            // one credit and next delivery 150.
            if (question.getDeliveryDate() > now) {
                // 0 means no later delivery found yet, so the first future date is taken and a
                // later one only when it is earlier.
                if (mNextQuestionsDeliveryDate == 0 || question.getDeliveryDate() < mNextQuestionsDeliveryDate) {
                    mNextQuestionsDeliveryDate = question.getDeliveryDate();
                }
            } else if (question.getCorrect() == null) {
                mAvailableQuestions.add(question);
            } else {
                mNumberOfAnsweredQuestions++;
                if (question.getCorrect()) {
                    mNumberOfEarnedCredits++;
                }
            }
        }
    }
}
