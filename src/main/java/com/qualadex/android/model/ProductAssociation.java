/*
 * Links an asset to a product category with an order and a visibility flag, and syncs it as a row.
 * getContentValues adds these fields to the base values, and parcelling writes them after the base
 * fields in the same order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * Puts an asset (id and server type name, e.g. "Topic") in a category of the product, in an order
 * and with a visibility (hidden ones show to previewers only).
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {

    @Expose
    private int asset_id;

    @Expose
    private String asset_type;

    @Expose
    private int category_id;

    @Expose
    private int order;

    @Expose
    private boolean visibility;

    public ProductAssociation() {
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
        ContentValues values = super.getContentValues();
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("category_id", category_id);
        // The order field goes into the sort_order column.
        values.put("sort_order", order);
        // The boolean is put as a boolean value, so false hides the association except from
        // previewers.
        values.put("visibility", visibility);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(category_id);
        dest.writeInt(order);
        // Visibility is sent as one byte, 1 or 0, because it is written as a byte rather than a
        // boolean.
        dest.writeByte((byte) (visibility ? 1 : 0));
    }
}
