/*
 * Keeps a mnemonic's title and content in its own table and its category membership in the
 * categories_mnemonics join table. Insert builds the main row's operations and then replaces every
 * join row for this id from category_ids. Delete removes the row and its join rows together. When
 * a mnemonic is read through a query that includes category_id, the cursor constructor records
 * that single category in categoryId. categoryId is separate from the exposed category_ids list.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A memory aid: a title and its content (markup); both are searched.
 */
@Api(path = "mnemonics")
public class MnemonicAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    private String raw_content;

    public MnemonicAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Base operations come first, then the join rows, and the list keeps this order, so old
        // links are deleted before new ones are inserted. For id 12 with category_ids {3, 7}:
        // delete the rows where mnemonic_id=12, then insert (3, 12) and (7, 12).
        ArrayList<ContentProviderOperation> operations = insertOperations();
        // The mnemonic is listed under its categories.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                .build());
        // With no category_ids the old links are still removed and none are added, which leaves
        // the mnemonic under no category.
        if (category_ids != null) {
            for (int categoryId : category_ids) {
                operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                        .withValue("category_id", categoryId)
                        .withValue("mnemonic_id", id)
                        .build());
            }
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = deleteOperations();
        // Removing the join rows along with the mnemonic leaves no category link pointing at a
        // removed row.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CategoriesMnemonics.CONTENT_URI))
                .withSelection("mnemonic_id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("raw_content", raw_content);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Mnemonics.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then title and raw content; the parcel constructor reads them back
        // in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(raw_content);
    }

    /**
     * The categories the mnemonic is listed under (categories_mnemonics).
     */
    @Expose
    private int[] category_ids;

    /**
     * The category the mnemonic was listed in when loaded by category; not stored.
     */
    private int categoryId;

    public static final android.os.Parcelable.Creator<MnemonicAsset> CREATOR = new android.os.Parcelable.Creator<MnemonicAsset>() {
        @Override
        public MnemonicAsset createFromParcel(Parcel source) {
            return new MnemonicAsset(source);
        }

        @Override
        public MnemonicAsset[] newArray(int size) {
            return new MnemonicAsset[size];
        }
    };

    public MnemonicAsset(@androidx.annotation.NonNull android.database.Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("raw_content");
        if (column != -1) {
            raw_content = cursor.getString(column);
        }
        // category_id is present only when the query includes it; otherwise categoryId stays 0.
        column = cursor.getColumnIndex("category_id");
        if (column != -1) {
            categoryId = cursor.getInt(column);
        }
    }

    protected MnemonicAsset(@androidx.annotation.NonNull Parcel in) {
        super(in);
        title = in.readString();
        raw_content = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getRawContent() {
        return raw_content;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
