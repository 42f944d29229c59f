/*
 * An answer record that moves three ways. Gson fills the exposed fields from the server,
 * getContentValues and the cursor constructor write it to and read it from the answers table, and
 * writeToParcel with the parcel constructor carries it between screens. selected and hidden are
 * screen state only: the parcel carries them but the table does not, so they reset when the answer
 * is read again from the database. getAnswerAsNumericEntry reads the content as a numeric or
 * fraction answer for entry questions.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An answer of a flashcard: its text and whether it is a right one.
 */
@Api(path = "answers")
public class AnswerAsset extends BaseAsset {

    /**
     * The flashcard the answer belongs to.
     */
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
        // The boolean is stored as 1 or 0, and the cursor constructor turns it back into true only
        // for 1.
        values.put("correct", correct);
        values.put("rationale", rationale);
        values.put("correct_order", correct_order);
        values.put("navigation_item_id", navigation_item_id);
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
        // Field order here must match the parcel constructor exactly, and the base class's part
        // goes first in both.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeString(answer);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any byte that is not
        // zero.
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeString(rationale);
        dest.writeInt(correct_order);
        // selected and hidden cross screens through the parcel, though the table never stores
        // them.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeInt(navigation_item_id);
    }

    /**
     * The answer's own explanation, shown under it on the back of the card.
     */
    @Expose
    private String rationale;

    /**
     * The answer's place (from 1) in the right order of an ordered response question.
     */
    @Expose
    private int correct_order;

    /**
     * Whether the user picked the answer; kept while the question is on screen.
     */
    private boolean selected;

    /**
     * Whether the user struck the answer out (front of a multiple choice card).
     */
    private boolean hidden;

    /**
     * Required by Parcelable; it rebuilds an answer through the protected parcel constructor.
     */
    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {
        @Override
        public AnswerAsset createFromParcel(Parcel source) {
            return new AnswerAsset(source);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    public AnswerAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Each column is optional: a missing one leaves the field at its default (0, false or
        // null), so narrow projections still work.
        int column = cursor.getColumnIndex("flashcard_id");
        if (column != -1) {
            flashcard_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("answer");
        if (column != -1) {
            answer = cursor.getString(column);
        }
        column = cursor.getColumnIndex("correct");
        if (column != -1) {
            // Only 1 counts as correct; any other stored number reads as false.
            correct = cursor.getInt(column) == 1;
        }
        column = cursor.getColumnIndex("rationale");
        if (column != -1) {
            rationale = cursor.getString(column);
        }
        column = cursor.getColumnIndex("correct_order");
        if (column != -1) {
            correct_order = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("navigation_item_id");
        if (column != -1) {
            navigation_item_id = cursor.getInt(column);
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, so a new field must be added at the
     * same place in both.
     */
    protected AnswerAsset(@NonNull Parcel in) {
        super(in);
        flashcard_id = in.readInt();
        answer = in.readString();
        correct = in.readByte() != 0;
        rationale = in.readString();
        correct_order = in.readInt();
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
        navigation_item_id = in.readInt();
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    /**
     * @return the answer's content (markup).
     */
    public String getRawContent() {
        return answer;
    }

    public String getRawRationale() {
        return rationale;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Reads the answer of a numeric or fraction entry question: its content is the JSON of an
     * {@link AnswerNumericEntry} ({"numeric": "12.5", "unit": "%"} or {"numerator": "1",
     * "denominator": "4"}); plain content is taken as the number.
     *
     * @return the entry, never null.
     */
    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        AnswerNumericEntry entry = null;
        try {
            // Plain content such as "12.5" is not a JSON object, so Gson throws and the catch
            // leaves entry null. Null or empty content makes Gson return null.
            entry = new Gson().fromJson(answer, AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Not a numeric entry: %s", e);
        }
        // In either case the whole content becomes the numeric value: "12.5" yields numeric "12.5"
        // with no unit. Null content gives an entry that holds nothing.
        if (entry == null) {
            entry = new AnswerNumericEntry();
            entry.setNumeric(answer);
        }
        return entry;
    }

    /**
     * The navigation item the answer leads to (a dashboard question's answers pick what the
     * dashboard recommends).
     */
    @Expose
    private int navigation_item_id;

    /**
     * @return the answer's text.
     */
    public String getAnswer() {
        // getAnswer, getText and getRawContent all return the same field.
        return answer;
    }

    /**
     * @return the answer's text.
     */
    public String getText() {
        return answer;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }
}
