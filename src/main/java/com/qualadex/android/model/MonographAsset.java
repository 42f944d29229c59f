/*
 * Maps a drug monograph from the monographs API to the monographs table. It can be filled from a
 * cursor, written out as content values, and passed through a Parcel. Its generic name, trade
 * names, content and rating are the columns it adds to the base asset's.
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
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A drug monograph: its generic and trade names, which are searched.
 */
@Api(path = "monographs")
@AssetType(type = "Monograph")
public class MonographAsset extends BaseAsset {

    /**
     * Names as the API JSON gives them; trade_names is kept as one string and never split here.
     */
    @Expose
    private String generic_name;

    @Expose
    private String trade_names;

    public MonographAsset() {
    }

    public MonographAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Each column is read only when the cursor's projection includes it; a query that leaves
        // one out keeps that field null instead of reading index -1.
        int contentColumn = cursor.getColumnIndex("content");
        if (contentColumn != -1) {
            content = cursor.getString(contentColumn);
        }
        int column;
        column = cursor.getColumnIndex("generic_name");
        if (column != -1) {
            generic_name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("trade_names");
        if (column != -1) {
            trade_names = cursor.getString(column);
        }
        column = cursor.getColumnIndex("lrc_rating");
        if (column != -1) {
            lrc_rating = cursor.getString(column);
        }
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
        // Adds the four monograph columns to the base asset's values, under the same names the
        // cursor constructor reads, so a stored monograph reads back with the same fields.
        ContentValues values = super.getContentValues();
        values.put("generic_name", generic_name);
        values.put("trade_names", trade_names);
        values.put("content", content);
        values.put("lrc_rating", lrc_rating);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Monographs.CONTENT_URI;
    }

    public String getGenericName() {
        return generic_name;
    }

    public String getTradeNames() {
        return trade_names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written after the base fields in the order generic name, trade names, content, rating;
        // the Parcel constructor reads them back in exactly this order, so both must change
        // together.
        super.writeToParcel(dest, flags);
        dest.writeString(generic_name);
        dest.writeString(trade_names);
        dest.writeString(content);
        dest.writeString(lrc_rating);
    }

    protected MonographAsset(@NonNull Parcel in) {
        // The base fields are read first because writeToParcel wrote them first.
        super(in);
        generic_name = in.readString();
        trade_names = in.readString();
        content = in.readString();
        lrc_rating = in.readString();
    }

    public static final Parcelable.Creator<MonographAsset> CREATOR = new Parcelable.Creator<MonographAsset>() {
        @Override
        public MonographAsset createFromParcel(Parcel source) {
            return new MonographAsset(source);
        }

        @Override
        public MonographAsset[] newArray(int size) {
            return new MonographAsset[size];
        }
    };

    @Override
    public boolean isHighlightable() {
        return true;
    }

    /**
     * The monograph's text (markup).
     */
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    /**
     * The monograph's lactation risk rating (markup), shown in lists.
     */
    @Expose
    private String lrc_rating;

    public String getLrcRating() {
        return lrc_rating;
    }
}
