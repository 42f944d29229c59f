/*
 * Holds the value of one product variable and points to its key type through product_var_type_id.
 * Inserts and deletes use the base builders against the product vars table. getContentValues adds
 * the type id and value, and parcelling writes them after the base fields.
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
 * The value of a product variable, for its type (key).
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    @Expose
    private int product_var_type_id;

    /**
     * Kept as a string whatever the variable holds, so readers parse it for their own type.
     */
    @Expose
    private String value;

    public ProductVarAsset() {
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
        // Stores the id of the key's type rather than the key text.
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }
}
