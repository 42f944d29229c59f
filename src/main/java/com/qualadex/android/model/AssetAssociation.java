/*
 * Carries one association in four forms: Gson JSON (with "order" mapped to sort_order), a cursor
 * row, ContentValues and a Parcel. The cursor constructor reads each column only when it is
 * present, so a partial projection leaves the other fields at 0 or null. Insert and delete are the
 * single-row operations inherited from BaseAsset. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, after the base id and deleted flag, and CREATOR rebuilds
 * instances through it.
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
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Links asset A (of a type, in a context such as "question", "rationale" or "content") to asset
 * B, shown as a button with a text, in a sort order.
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    /**
     * Required by Parcelable; without it an association put into a Bundle or Intent could not be
     * read back.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        @Override
        public AssetAssociation createFromParcel(Parcel source) {
            return new AssetAssociation(source);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    @Expose private int asset_a_id;
    @Expose private String asset_a_type;
    @Expose private String asset_a_context;
    @Expose private int asset_b_id;
    @Expose private String asset_b_type;
    @Expose private String asset_b_context;
    @Expose private String button_text;
    /**
     * The JSON key is "order", the column "sort_order".
     */
    @Expose @SerializedName("order") private int sort_order;

    public AssetAssociation() {
    }

    public AssetAssociation(@NonNull Cursor cursor) {
        super(cursor);
        // getColumnIndex returns -1 for a missing column instead of throwing. A query that
        // projects only, say, asset_b_id and sort_order still builds an object, with the unread
        // ints at 0 and the strings null.
        int column = cursor.getColumnIndex("asset_a_id");
        if (column != -1) {
            asset_a_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("asset_a_type");
        if (column != -1) {
            asset_a_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_a_context");
        if (column != -1) {
            asset_a_context = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_b_id");
        if (column != -1) {
            asset_b_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("asset_b_type");
        if (column != -1) {
            asset_b_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_b_context");
        if (column != -1) {
            asset_b_context = cursor.getString(column);
        }
        column = cursor.getColumnIndex("button_text");
        if (column != -1) {
            button_text = cursor.getString(column);
        }
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            sort_order = cursor.getInt(column);
        }
    }

    protected AssetAssociation(Parcel in) {
        // The base constructor consumes id and deleted first. The reads below must then match
        // writeToParcel field for field, or every later field shifts.
        super(in);
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        button_text = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // A single replace insert into the associations table; unlike AppAsset or
        // AppDashboardAsset, no related rows are written.
        return insertOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("button_text", button_text);
        // Stored under sort_order, so ordering by this column reproduces the server's button
        // order.
        values.put("sort_order", sort_order);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first (int id, byte deleted), then these eight, in the Parcel constructor's
        // read order.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(button_text);
        dest.writeInt(sort_order);
    }
}
