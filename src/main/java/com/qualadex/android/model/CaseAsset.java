/*
 * Moves a case between JSON, a cursor row, ContentValues and a Parcel. Beyond the base id, only
 * raw_content and button_text are stored or parcelled. Callers attach the images list through
 * setImages after loading, and this class does not parcel or sync it. Insert and delete are the
 * base single-row operations.
 */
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
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A case study that flashcards may belong to: its content (markup), the label of the button that
 * opens it, and its images (cases_images).
 */
@Api(path = "cases")
public class CaseAsset extends BaseAsset {

    @Expose
    private String raw_content;

    @Expose
    private String button_text;

    /**
     * Loaded with the case from its links; not stored in its row.
     */
    private ArrayList<ImageAsset> images = new ArrayList<>();

    /**
     * Rebuilds through the Parcel constructor, so images comes back empty after parcelling.
     */
    public static final Parcelable.Creator<CaseAsset> CREATOR = new Parcelable.Creator<CaseAsset>() {
        @Override
        public CaseAsset createFromParcel(Parcel source) {
            return new CaseAsset(source);
        }

        @Override
        public CaseAsset[] newArray(int size) {
            return new CaseAsset[size];
        }
    };

    public CaseAsset() {
    }

    public CaseAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Lenient reads: a list query that omits raw_content still builds a case that has
        // button_text.
        int column = cursor.getColumnIndex("raw_content");
        if (column != -1) {
            raw_content = cursor.getString(column);
        }
        column = cursor.getColumnIndex("button_text");
        if (column != -1) {
            button_text = cursor.getString(column);
        }
    }

    protected CaseAsset(@NonNull Parcel in) {
        // Reads id and deleted first, then the two strings in writeToParcel's order.
        super(in);
        raw_content = in.readString();
        button_text = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Writes only the case row; no image link operations are created here.
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("raw_content", raw_content);
        values.put("button_text", button_text);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cases.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(raw_content);
        dest.writeString(button_text);
    }

    public String getRawContent() {
        return raw_content;
    }

    public String getButtonText() {
        return button_text;
    }

    /**
     * Returns the list itself, so a caller's changes alter this case's images.
     */
    @NonNull
    public ArrayList<ImageAsset> getImages() {
        return images;
    }

    public void setImages(@NonNull ArrayList<ImageAsset> images) {
        // Keeps the caller's list as the new reference; it is not copied.
        this.images = images;
    }
}
