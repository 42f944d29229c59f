/*
 * Wraps one row of the monograph drug names as a parcelable asset that only reads. The cursor
 * constructor fills the id from the row's monograph_id and fills the name, and parcelling carries
 * the name after the base fields. The insert and delete builders return empty lists, so a sync
 * that runs them writes nothing for this type. Every name that shares a monograph therefore also
 * shares its id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * One of the names (generic or trade) under which a monograph is listed: a row of
 * monograph_drug_names. Its id is the monograph's, so a list of names opens, and checks the
 * ownership of, the monograph it names. The rows are written by the monograph content, so this
 * model only reads them.
 */
public class MonographDrugName extends BaseAsset {

    private String name;

    /**
     * Does not call the base cursor constructor, so only id and name are filled from the row. A
     * missing column leaves id at 0 or the name null.
     */
    public MonographDrugName(@NonNull Cursor cursor) {
        int column = cursor.getColumnIndex("monograph_id");
        if (column != -1) {
            // The id is taken from monograph_id rather than an id column, so two names of one
            // monograph get equal ids.
            id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
    }

    protected MonographDrugName(@NonNull Parcel in) {
        // The base fields come first, and the name is read last to match writeToParcel.
        super(in);
        name = in.readString();
    }

    public static final Parcelable.Creator<MonographDrugName> CREATOR = new Parcelable.Creator<MonographDrugName>() {
        @Override
        public MonographDrugName createFromParcel(Parcel in) {
            return new MonographDrugName(in);
        }

        @Override
        public MonographDrugName[] newArray(int size) {
            return new MonographDrugName[size];
        }
    };

    public String getDrugName() {
        return name;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MonographDrugNames.CONTENT_URI;
    }

    /**
     * @return no operation: the names are stored with their monograph.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return new ArrayList<>();
    }

    /**
     * @return no operation: the names are removed with their monograph.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }
}
