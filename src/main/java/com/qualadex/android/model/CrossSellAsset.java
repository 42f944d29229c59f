/*
 * Holds one promoted app's id and image URLs, filled by Gson from the @Expose fields, written as
 * table columns by the package-private getContentValues and read back by the cursor constructor.
 * Unlike the assets that extend BaseAsset it has no database URI or operations of its own, so a
 * class in the same package must store its values.
 */
package com.qualadex.android.model;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

/**
 * Another app of the maker that this app promotes, with its icon and promotional image; the app
 * record brings the list.
 */
public class CrossSellAsset {

    @Expose
    private int id;

    @Expose
    private String app_icon_url;

    @Expose
    private String app_promotional_image_url;

    @NonNull
    ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The id goes to the _id column, the same one the cursor constructor reads.
        values.put("_id", id);
        values.put("app_icon_url", app_icon_url);
        values.put("app_promotional_image_url", app_promotional_image_url);
        return values;
    }

    public String getAppIconUrl() {
        return app_icon_url;
    }

    public String getAppPromotionalImageUrl() {
        return app_promotional_image_url;
    }

    public CrossSellAsset() {
    }

    /**
     * Reads a row of the cross sells table.
     */
    public CrossSellAsset(@NonNull android.database.Cursor cursor) {
        // Throws IllegalArgumentException if any of the three columns is missing from the cursor.
        id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        app_icon_url = cursor.getString(cursor.getColumnIndexOrThrow("app_icon_url"));
        app_promotional_image_url = cursor.getString(cursor.getColumnIndexOrThrow("app_promotional_image_url"));
    }
}
