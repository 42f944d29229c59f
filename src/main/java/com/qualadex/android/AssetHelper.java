package com.qualadex.android;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContract;

/**
 * Loads and saves assets and states through the database provider.
 */
public final class AssetHelper {

    private AssetHelper() {
    }

    /**
     * Reads a yes/no product variable, the value of the first variable of the type with the given
     * key.
     *
     * @return whether the value is "true" (in any case), or the default when there is none.
     */
    public static boolean loadProductVar(@NonNull Context context, @NonNull String key, boolean defaultValue) {
        Debug.v("key: %s", key);
        boolean value = defaultValue;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ProductVarTypes.buildProductVarDirUri(key),
                new String[]{"product_vars.value"}, null, null, "product_vars.id ASC");
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = Boolean.parseBoolean(cursor.getString(0));
            }
            cursor.close();
        }
        return value;
    }
}
