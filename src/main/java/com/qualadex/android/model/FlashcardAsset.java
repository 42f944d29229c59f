/*
 * Holds one flashcard as synced from the server, plus the related data a question screen needs,
 * which is loaded separately and never synced. Gson fills the @Expose fields; getContentValues
 * writes only those, while the cursor constructor also reads a category_id column when the query
 * supplies one. The parcel pair carries the synced fields, categoryId and the answers in one fixed
 * order. State, case, attachments, images, mnemonics, associables and exhibit topics are not
 * parcelled, so a flashcard rebuilt from a parcel has them empty or null. Insert and delete use
 * the superclass's generic operations.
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
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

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

    /**
     * Stays 0 when neither Gson nor the cursor supplied it.
     */
    @Expose
    private int case_id;

    @Expose
    private String question_type;

    @Expose
    private String question;

    @Expose
    private String rationale;

    /**
     * Answers per row of a blank text completion question.
     */
    @Expose
    private int blank_text_columns;

    /**
     * Seconds added to (or taken from) a certification's time per question for this question.
     */
    @Expose
    private int seconds_per_question_delta;

    public FlashcardAsset() {
    }

    /**
     * Every column is optional; category_id fills categoryId only when the query includes it,
     * otherwise categoryId stays 0, meaning none.
     */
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
        column = cursor.getColumnIndex("blank_text_columns");
        if (column != -1) {
            blank_text_columns = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("seconds_per_question_delta");
        if (column != -1) {
            seconds_per_question_delta = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            categoryId = cursor.getInt(column);
        }
    }

    /**
     * The order must match writeToParcel: superclass data, the six synced fields, categoryId, then
     * the answers.
     */
    protected FlashcardAsset(Parcel in) {
        super(in);
        case_id = in.readInt();
        question_type = in.readString();
        question = in.readString();
        rationale = in.readString();
        blank_text_columns = in.readInt();
        seconds_per_question_delta = in.readInt();
        categoryId = in.readInt();
        // readTypedList fills the existing answers list in place; it is already an empty ArrayList
        // here because field initializers run after super(in) and before the rest of this body.
        in.readTypedList(answers, AnswerAsset.CREATOR);
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return insertOperations();
    }

    @Override
    public ContentValues getContentValues() {
        // categoryId and the loaded extras are not written, so saving a flashcard never stores
        // them.
        ContentValues values = super.getContentValues();
        values.put("case_id", case_id);
        values.put("question_type", question_type);
        values.put("question", question);
        values.put("rationale", rationale);
        values.put("blank_text_columns", blank_text_columns);
        values.put("seconds_per_question_delta", seconds_per_question_delta);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(case_id);
        dest.writeString(question_type);
        dest.writeString(question);
        dest.writeString(rationale);
        dest.writeInt(blank_text_columns);
        dest.writeInt(seconds_per_question_delta);
        dest.writeInt(categoryId);
        // writeTypedList requires AnswerAsset to be Parcelable; the answers go last so the reader
        // takes them after the ints and strings.
        dest.writeTypedList(answers);
    }

    // ---------------------------------------------------------------------------------------------
    // What a question screen shows with the flashcard: loaded with it (AssetHelper), not synced.
    // ---------------------------------------------------------------------------------------------

    /**
     * The category the flashcard is studied in (its product association); 0 for none.
     */
    private int categoryId;

    /**
     * Starts empty so getAnswers has a list before any setter runs.
     */
    private ArrayList<AnswerAsset> answers = new ArrayList<>();

    /**
     * Null until setFlashcardState; getCorrect relies on that to report an unanswered flashcard.
     */
    private FlashcardState flashcardState;

    /**
     * Null until setCase; not parcelled.
     */
    private CaseAsset caseAsset;

    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();

    private ArrayList<ImageAsset> images = new ArrayList<>();

    private ArrayList<MnemonicAsset> mnemonics = new ArrayList<>();

    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

    public int getCaseId() {
        return case_id;
    }

    public String getQuestionType() {
        return question_type;
    }

    public String getQuestion() {
        return question;
    }

    public String getRationale() {
        return rationale;
    }

    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the answers in the order shown (the user's order for an ordered response).
     */
    @NonNull
    public ArrayList<AnswerAsset> getAnswers() {
        return answers;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show here; the other list
     * setters do the same.
     */
    public void setAnswers(@NonNull ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    /**
     * @return the user's state of the flashcard in its category, or null when not answered yet.
     */
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * @return whether the user's last answer was right, or null when it is not answered (or was
     * skipped).
     */
    public Boolean getCorrect() {
        // Returns null rather than false when no state is set, so callers must tell unanswered
        // from wrong: a state whose getCorrect is false yields false, no state yields null.
        return flashcardState != null ? flashcardState.getCorrect() : null;
    }

    public CaseAsset getCase() {
        return caseAsset;
    }

    public void setCase(CaseAsset caseAsset) {
        this.caseAsset = caseAsset;
    }

    @NonNull
    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    public void setAttachments(@NonNull ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    @NonNull
    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(@NonNull ArrayList<ImageAsset> images) {
        this.images = images;
    }

    @NonNull
    public ArrayList<MnemonicAsset> getMnemonics() {
        return mnemonics;
    }

    public void setMnemonics(@NonNull ArrayList<MnemonicAsset> mnemonics) {
        this.mnemonics = mnemonics;
    }

    /**
     * @return the exhibits shown with the question; none are synced for flashcards here.
     */
    @NonNull
    public ArrayList<ExhibitAsset> getExhibits() {
        // A fresh empty list on every call, so adding to it changes nothing stored here.
        return new ArrayList<>();
    }

    /**
     * @return the topics shown as exhibits when exhibit ids are turned off: the topics of the
     * question's exhibit groupings (loaded with the flashcard's associations).
     */
    @NonNull
    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    /**
     * @return the label of the exhibit button when exhibit topics are shown (the exhibit
     * association's button text).
     */
    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    /**
     * @return the assets associated with the question and rationale (their buttons).
     */
    @NonNull
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    public void setAssetAssociables(@NonNull ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    /**
     * Empty until setExhibitTopics; never parcelled.
     */
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();

    private String exhibitButtonText;

    /**
     * Topics and button text are set together so the label always belongs to the current topics;
     * the text may be null.
     */
    public void setExhibitTopics(@NonNull ArrayList<TopicAsset> exhibitTopics, @Nullable String exhibitButtonText) {
        this.exhibitTopics = exhibitTopics;
        this.exhibitButtonText = exhibitButtonText;
    }
}
