/*
 * Holds one classification row (a name, a display name and a preferred purchase order id) and
 * converts it between the content-provider table, a Parcel and Gson JSON. The delete and insert
 * builders each produce one operation on the classifications URI, and deletion matches rows by id.
 * Unlike the other assets it defines value equality: two instances are equal when the base class
 * considers them equal and all three of their own fields match. hashCode is built from the same
 * inputs, so equal instances hash alike.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "classifications", deltas = false)
public class ClassificationAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private String display_name;

    @Expose
    private int preferred_purchase_order_id;

    public ClassificationAsset() {}

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        // Only the classification row is removed; no related tables are touched, in contrast to
        // CategoryAsset.
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())
                )
                        .withSelection("id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        return cpo;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        cpo.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build()
        );
        return cpo;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys are the same column names that the Cursor constructor reads back.
        final ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    public void setPreferredPurchaseOrderId(int preferredPurchaseOrderId) {
        this.preferred_purchase_order_id = preferredPurchaseOrderId;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the base fields first, then name, display_name and the id; the Parcel constructor
        // reads them back in the same order.
        super.writeToParcel(out, flags);

        out.writeString(name);
        out.writeString(display_name);
        out.writeInt(preferred_purchase_order_id);
    }

    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    public ClassificationAsset(Parcel in) {
        super(in);

        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    // Cursor

    public ClassificationAsset(@NonNull final Cursor cursor) {
        super(cursor);

        int column;

        // Columns missing from the query leave the field at null or 0, because getColumnIndex
        // returns -1 for them.
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("display_name");
        if (column != -1) {
            display_name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("preferred_purchase_order_id");
        if (column != -1) {
            preferred_purchase_order_id = cursor.getInt(column);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a ClassificationAsset, and equality stays symmetric.
        if (o == null || ClassificationAsset.class != o.getClass()) return false;

        // Base fields must match first, so two classifications with the same names but different
        // base state are not equal.
        if (!super.equals(o)) return false;

        ClassificationAsset that = (ClassificationAsset) o;

        // Objects.equals treats two null names as equal and a null and a non-null name as
        // different.
        return Objects.equals(name, that.name)
                && Objects.equals(display_name, that.display_name)
                && preferred_purchase_order_id == that.preferred_purchase_order_id;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the same three fields that equals compares, so objects that
        // are equal produce the same hash.
        return Objects.hash(super.hashCode(), name, display_name, preferred_purchase_order_id);
    }
}
