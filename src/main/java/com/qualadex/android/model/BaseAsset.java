/*
 * Gives every content asset one id-keyed row and the batch operations that write or remove it.
 * Subclasses supply getDatabaseUri and extend getContentValues. Their
 * createInsertDatabaseOperations and createDeleteDatabaseOperations return insertOperations or
 * deleteOperations, optionally with operations for related tables appended. Both helpers mark the
 * URI as coming from the sync adapter. Parcelling writes id then deleted, and every subclass's
 * parcel code must follow that prefix.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Content asset synced from the content endpoints and stored in its own table under the server's
 * id. The server marks removed assets as deleted; the sync then deletes their rows instead of
 * inserting them, so "deleted" is sent and parcelled but never stored.
 */
public abstract class BaseAsset extends Asset implements Syncable {

    /**
     * The server id is both the row's "id" column and the key that deleteOperations selects on.
     */
    @Expose
    protected int id;

    @Expose
    protected boolean deleted;

    public BaseAsset() {
    }

    /**
     * Reads the id when the cursor has an "id" column.
     */
    public BaseAsset(@NonNull Cursor cursor) {
        // Without an "id" column the id stays 0, so a delete built from such an object would
        // select id 0.
        int column = cursor.getColumnIndex("id");
        if (column != -1) {
            id = cursor.getInt(column);
        }
    }

    protected BaseAsset(@NonNull Parcel in) {
        id = in.readInt();
        deleted = in.readByte() != 0;
    }

    /**
     * @return the URI of the asset's table, for inserts and deletes.
     */
    public abstract Uri getDatabaseUri();

    /**
     * @return the operations that store the asset (and what goes with it).
     */
    public abstract ArrayList<ContentProviderOperation> createInsertDatabaseOperations();

    /**
     * @return the operations that remove the asset (and what refers to it).
     */
    public abstract ArrayList<ContentProviderOperation> createDeleteDatabaseOperations();

    /**
     * @return one insert (a replace) of the asset's columns into its table, marked as a change of
     * the sync adapter.
     */
    protected ArrayList<ContentProviderOperation> insertOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // getContentValues runs while the batch is being built, so the row holds the field values
        // at that moment.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return operations;
    }

    /**
     * @return one delete of the asset's row (by id) from its table, marked as a change of the sync
     * adapter.
     */
    protected ArrayList<ContentProviderOperation> deleteOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Uses a bound argument for the id. The deleted flag is not consulted, so the same
        // operation serves removed and live assets.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    /**
     * @return the stored columns; subclasses add theirs to these.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        return values;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (deleted ? 1 : 0));
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BaseAsset that = (BaseAsset) object;
        // Equality ignores every subclass field and purchased: two CaseAssets with id 4, both not
        // deleted but with different content, are equal. The getClass() check keeps instances of
        // different subclasses apart even when their ids match.
        return id == that.id && deleted == that.deleted;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal assets always share a hash.
        return Objects.hash(id, deleted);
    }

    /**
     * Whether the user owns the asset, when it was loaded with the user's purchase data; not
     * stored or synced.
     */
    private boolean purchased;

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * @return the server's type name of the asset ({@link AssetType}), else its class name.
     */
    public String getType() {
        // Example: CaseAsset carries no @AssetType, so it reports "CaseAsset".
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType != null ? assetType.type() : getClass().getSimpleName();
    }
}
