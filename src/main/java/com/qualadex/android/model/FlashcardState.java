/*
 * Maps one flashcard_states row, joined with image or bookmark data, to a model that Gson
 * serializes, Android parcels and the content provider stores. A Cursor built from PROJECTION or
 * PROJECTION_BOOKMARKS fills the fields through the cursor constructor. getContentValues writes
 * them back for FlashcardStates.CONTENT_URI. The JSON text in raw_answer_data is decoded on demand
 * into one of three answer entry types, each falling back to an empty entry. Parceling is left
 * entirely to BaseState.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "flashcard_states")
public class FlashcardState extends BaseState {

    /**
     * Column name the cursor constructor looks up to fill image_url.
     */
    public static final String IMAGES_URL = "images_url";

    /**
     * Alias given to the bookmark id in PROJECTION_BOOKMARKS; the cursor constructor looks up this
     * name to set bookmarked.
     */
    public static final String BOOKMARKED_ID = "bookmarked_id";

    /**
     * The names are table-qualified and include images.url, so the query run with this projection
     * must join flashcard_states with images.
     */
    public static final String[] PROJECTION = new String[]{
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.image_id",
            "flashcard_states.image_to_upload",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",
            "images.url",
    };

    /**
     * Same state columns as PROJECTION, but with the bookmark id aliased to BOOKMARKED_ID instead
     * of the image url, so the cursor constructor fills bookmarked rather than image_url.
     */
    public static final String[] PROJECTION_BOOKMARKS = new String[]{
            "flashcard_states._id",
            "flashcard_states.flashcard_id",
            "flashcard_states.category_id",
            "flashcard_states.flashcard_status_id",
            "flashcard_states.raw_answer_data",
            "flashcard_states.image_id",
            "flashcard_states.image_to_upload",
            "flashcard_states.time_in_seconds",
            "flashcard_states.mobile_created_at",
            "flashcard_states.last_reset_at",
            "flashcard_states.correct",
            "bookmarks._id AS " + BOOKMARKED_ID,
    };

    /**
     * Rebuilds instances through the Parcel constructor, which reads back only what BaseState
     * wrote.
     */
    public static final Parcelable.Creator<FlashcardState> CREATOR = new Parcelable.Creator<FlashcardState>() {
        @Override
        public FlashcardState createFromParcel(Parcel source) {
            return new FlashcardState(source);
        }

        @Override
        public FlashcardState[] newArray(int size) {
            return new FlashcardState[size];
        }
    };

    @Expose
    private int flashcard_id;

    @Expose
    private int category_id;

    @Expose
    private int flashcard_status_id;

    @Expose
    private String raw_answer_data;

    @Expose
    private int image_id;

    @Expose
    private String scratch_pad_image;

    @Expose
    private int time_in_seconds;

    /**
     * Serialized through the named adapter rather than Gson's default long handling; it stays 0
     * when the cursor has no last_reset_at column.
     */
    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private long last_reset_at;

    /**
     * Three-valued: null is kept apart from false both when reading the cursor and when writing
     * ContentValues.
     */
    @Expose
    private Boolean correct;

    private boolean imageToUpload;

    private String image_url;

    private boolean bookmarked;

    /**
     * Starts as an empty array, so getAnswerIds returns non-null unless setAnswerIds is passed
     * null.
     */
    @Expose
    private int[] answer_ids = new int[0];

    public FlashcardState() {
    }

    /**
     * Every column is optional: when getColumnIndex returns -1 the field keeps its default (0,
     * null or false), so one constructor serves both projections and any narrower query.
     */
    public FlashcardState(Cursor cursor) {
        super(cursor);
        int column;

        column = cursor.getColumnIndex("flashcard_id");
        if (column != -1) {
            flashcard_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            category_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("flashcard_status_id");
        if (column != -1) {
            flashcard_status_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("raw_answer_data");
        if (column != -1) {
            raw_answer_data = cursor.getString(column);
        }

        column = cursor.getColumnIndex("image_id");
        if (column != -1) {
            image_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("time_in_seconds");
        if (column != -1) {
            time_in_seconds = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("image_to_upload");
        if (column != -1) {
            // The flag is true only for the stored value 1; 0 or any other number gives false.
            imageToUpload = cursor.getInt(column) == 1;
        }

        column = cursor.getColumnIndex("correct");
        if (column != -1) {
            // isNull is checked first because reading a SQL NULL as an int would come back as
            // false instead of null.
            correct = cursor.isNull(column) ? null : (cursor.getInt(column) == 1);
        }

        column = cursor.getColumnIndex("last_reset_at");
        if (column != -1) {
            last_reset_at = cursor.getLong(column);
        }

        column = cursor.getColumnIndex(IMAGES_URL);
        if (column != -1) {
            image_url = cursor.getString(column);
        }

        column = cursor.getColumnIndex(BOOKMARKED_ID);
        if (column != -1) {
            // A non-null bookmark id means a bookmark row matched this state; NULL gives false.
            bookmarked = !cursor.isNull(column);
        }
    }

    /**
     * Reads exactly what writeToParcel writes, since both delegate only to BaseState; the two must
     * change together.
     */
    protected FlashcardState(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int[] getAnswerIds() {
        return answer_ids;
    }

    public boolean getBookmarked() {
        return bookmarked;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("category_id", category_id);
        values.put("flashcard_status_id", flashcard_status_id);
        values.put("raw_answer_data", raw_answer_data);
        values.put("image_id", image_id);
        values.put("time_in_seconds", time_in_seconds);
        values.put("image_to_upload", imageToUpload);
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("correct", correct);
        values.put("last_reset_at", last_reset_at);
        return values;
    }

    public Boolean getCorrect() {
        return correct;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStates.CONTENT_URI;
    }

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    public int getImageId() {
        return image_id;
    }

    public String getImageUrl() {
        return image_url;
    }

    public long getLastResetAt() {
        return last_reset_at;
    }

    /**
     * Builds a name from the two ids, e.g. flashcard 12 in category 3 gives
     * "flashcard_state_image_12_3".
     */
    public String getLocalImageUrl() {
        return "flashcard_state_image_" + String.valueOf(flashcard_id) + "_" +
                String.valueOf(category_id);
    }

    public String getRawAnswerData() {
        return raw_answer_data;
    }

    /**
     * Gets raw answer data in {@link HotspotEntry} format.
     *
     * @return The hotspot entry.
     */
    @NonNull
    public HotspotEntry getRawAnswerDataAsHotspotEntry() {
        // The three getRawAnswerDataAs methods share one pattern: parse with a new Gson, log any
        // failure, and return an empty entry instead of null.
        HotspotEntry hotspotEntry = null;

        try {
            // Gson returns null for null or empty input and throws on malformed JSON; both cases
            // end in the fallback below.
            hotspotEntry = new Gson().fromJson(raw_answer_data, HotspotEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        // No valid raw answer data format found.
        if (hotspotEntry == null) {
            hotspotEntry = new HotspotEntry();
        }

        return hotspotEntry;
    }

    /**
     * Gets raw answer data in {@link AnswerNumericEntry} format.
     *
     * @return The numeric entry.
     */
    @NonNull
    public AnswerNumericEntry getRawAnswerDataAsNumericEntry() {
        AnswerNumericEntry numericEntry = null;

        try {
            numericEntry = new Gson().fromJson(raw_answer_data, AnswerNumericEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        // No valid raw answer data format found.
        if (numericEntry == null) {
            numericEntry = new AnswerNumericEntry();
        }

        return numericEntry;
    }

    /**
     * Gets raw answer data in {@link OrderedResponseEntry} format.
     *
     * @return The ordered response entry.
     */
    @NonNull
    public OrderedResponseEntry getRawAnswerDataAsOrderedResponseEntry() {
        OrderedResponseEntry orderedResponseEntry = null;

        try {
            orderedResponseEntry = new Gson().fromJson(raw_answer_data, OrderedResponseEntry.class);
        } catch (Exception e) {
            Debug.v("Invalid raw answer data: %s", e);
        }

        // No valid raw answer data format found.
        if (orderedResponseEntry == null) {
            orderedResponseEntry = new OrderedResponseEntry();
        }

        return orderedResponseEntry;
    }

    public String getScratchPadImage() {
        return scratch_pad_image;
    }

    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    public boolean hasImageToUpload() {
        return imageToUpload;
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public void setAnswerIds(int[] ids) {
        answer_ids = ids;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public void setFlashcardId(int flashcard_id) {
        this.flashcard_id = flashcard_id;
    }

    public void setFlashcardStatusId(int flashcard_status_id) {
        this.flashcard_status_id = flashcard_status_id;
    }

    public void setImageId(int image_id) {
        this.image_id = image_id;
    }

    public void setImageToUpload(boolean imageToUpload) {
        this.imageToUpload = imageToUpload;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public void setLastResetAt(long last_reset_at) {
        this.last_reset_at = last_reset_at;
    }

    public void setRawAnswerData(String raw_answer_data) {
        this.raw_answer_data = raw_answer_data;
    }

    public void setScratchPadImage(String scratch_pad_image) {
        this.scratch_pad_image = scratch_pad_image;
    }

    public void setTimeInSeconds(int time_in_seconds) {
        this.time_in_seconds = time_in_seconds;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        super.writeToParcel(parcel, parcelFlags);
    }
}
