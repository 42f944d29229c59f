/*
 * Holds a hotspot question's image reference, its pixel size and its answer rectangle as a
 * database row and as a parcel. The cursor constructor, getContentValues and writeToParcel all
 * handle the same eight fields after the base ones. HotspotEntry.isAnsweredCorrectly tests a
 * picked point against the corner getters.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * The image areas of a hotspot question: the flashcard's image, its size in pixels and the
 * rectangle (x1, y1)-(x2, y2), in the image's pixels, that holds the right point.
 */
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    @Expose
    private int flashcard_id;

    @Expose
    private int image_id;

    @Expose
    private int width;

    @Expose
    private int height;

    @Expose
    private int x1;

    @Expose
    private int y1;

    @Expose
    private int x2;

    @Expose
    private int y2;

    public HotspotAsset() {
    }

    public HotspotAsset(@NonNull Cursor cursor) {
        super(cursor);
        // A column missing from the cursor leaves its field at 0 through getInt instead of
        // throwing.
        flashcard_id = getInt(cursor, "flashcard_id");
        image_id = getInt(cursor, "image_id");
        width = getInt(cursor, "width");
        height = getInt(cursor, "height");
        x1 = getInt(cursor, "x1");
        y1 = getInt(cursor, "y1");
        x2 = getInt(cursor, "x2");
        y2 = getInt(cursor, "y2");
    }

    private static int getInt(@NonNull Cursor cursor, @NonNull String name) {
        int column = cursor.getColumnIndex(name);
        return column != -1 ? cursor.getInt(column) : 0;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // There are no related rows, so insert and delete use only the base operations for this
        // table.
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        // Every field is written, including flashcard_id and height, which have no getters here,
        // so all of them survive a save and reload.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("image_id", image_id);
        values.put("width", width);
        values.put("height", height);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then the eight ints in declaration order; a reader must take them
        // back in exactly this order.
        super.writeToParcel(dest, flags);
        dest.writeInt(flashcard_id);
        dest.writeInt(image_id);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
    }

    public int getImageId() {
        return image_id;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The corners need not be ordered, because HotspotEntry takes the min and max of each pair.
     */
    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }
}
