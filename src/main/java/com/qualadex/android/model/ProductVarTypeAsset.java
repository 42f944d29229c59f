/*
 * Holds the key of one product variable type, stored and synced through the base builders against
 * the product var types table. The key is added to the base values and written after the base
 * fields when parcelled.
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
 * The key of a product variable (a setting of the app kept on the server).
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    @Expose
    private String key;

    public ProductVarTypeAsset() {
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
        // Values point to this row by its id, so changing a key does not change the values that
        // use it.
        values.put("key", key);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }
}
