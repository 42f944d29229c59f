/*
 * Turns an exhibit from the exhibits API into rows of the exhibits table, one per item, and passes
 * it between components as a Parcelable. Insertion always first deletes the exhibit's existing
 * rows, so a re-sync replaces its items instead of adding to them.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * An exhibit (e.g. the tabs of a case) and its items; each item is a row of the exhibits table
 * under its own id, with the exhibit's id.
 */
@Api(path = "exhibits")
public class ExhibitAsset extends BaseAsset {

    /**
     * An item of the exhibit.
     */
    private static class Item {
        @Expose
        int id;

        @Expose
        boolean deleted;
    }

    /**
     * Starts empty, so an exhibit with no items inserts no rows, and only the delete of its old
     * rows remains.
     */
    @Expose
    private ArrayList<Item> items = new ArrayList<>();

    /**
     * @return the operations that replace the exhibit's rows with one per item.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The delete comes first in the same list, so when the batch is applied in order the old
        // rows are gone before the new ones go in.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        for (Item item : items) {
            ContentValues values = new ContentValues();
            values.put("exhibit_item_id", item.id);
            values.put("exhibit_id", id);
            // Each row repeats the exhibit's own id and deleted flag, both from the base asset,
            // next to the item's own id and flag.
            values.put("exhibit_deleted", deleted);
            values.put("exhibit_item_deleted", item.deleted);
            operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withValues(values).build());
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Selecting by exhibit id removes every item row of this exhibit in one operation.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("exhibit_id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Exhibits.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a count followed by an id and a 0/1 byte per item, so items {7, false} and
        // {9, true} write 2, 7, 0, 9, 1. The parcel constructor must read them in this order.
        dest.writeInt(items.size());
        for (Item item : items) {
            dest.writeInt(item.id);
            dest.writeByte((byte) (item.deleted ? 1 : 0));
        }
    }

    public ExhibitAsset() {
    }

    protected ExhibitAsset(@NonNull Parcel in) {
        super(in);
        // Reads the count first and loops that many times, taking an id and a flag byte each time
        // to match writeToParcel.
        for (int i = in.readInt(); i > 0; i--) {
            Item item = new Item();
            item.id = in.readInt();
            item.deleted = in.readByte() != 0;
            items.add(item);
        }
    }

    public static final Parcelable.Creator<ExhibitAsset> CREATOR = new Parcelable.Creator<ExhibitAsset>() {
        @Override
        public ExhibitAsset createFromParcel(Parcel source) {
            return new ExhibitAsset(source);
        }

        @Override
        public ExhibitAsset[] newArray(int size) {
            return new ExhibitAsset[size];
        }
    };
}
