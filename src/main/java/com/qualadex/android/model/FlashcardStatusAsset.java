/*
 * Describes one flashcard status that is read from or written to the local database. All cursor
 * reading, parceling and stored values come from CategoryStatusAsset, and the only thing this
 * class overrides is its own table's URI.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A status a flashcard state can have; {@link FlashcardStatus} maps the known names to their ids.
 * Read and stored as a {@link CategoryStatusAsset}, in its own table.
 */
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends CategoryStatusAsset {

    /**
     * Rebuilds an instance from a parcel through the protected constructor, so the parent reads
     * its fields back in the order it wrote them.
     */
    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        @Override
        public FlashcardStatusAsset createFromParcel(Parcel source) {
            return new FlashcardStatusAsset(source);
        }

        @Override
        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };

    public FlashcardStatusAsset() {
    }

    public FlashcardStatusAsset(@NonNull Cursor cursor) {
        super(cursor);
    }

    protected FlashcardStatusAsset(Parcel in) {
        super(in);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }
}
