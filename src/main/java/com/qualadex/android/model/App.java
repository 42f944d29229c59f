package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.provider.DatabaseContract;

/**
 * The app's settings as the synced app record holds them. Each getter reads the stored record, so
 * it always gives what the last sync brought.
 */
public class App {

    private static App sInstance;

    private Context mContext;

    /**
     * @return the one instance, reading through the application of the context.
     */
    @NonNull
    public static synchronized App getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new App();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * @return the length of a trial in days, 0 before the app record is synced.
     */
    public int getDefaultTrialDuration() {
        String value = read("app.default_trial_duration");
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * @return the name of the purchase order type the app sells by (e.g. "Subscription"), or null
     * before the app record is synced.
     */
    @Nullable
    public String getPurchaseOrderTypeName() {
        return read("purchase_order_types.name");
    }

    @Nullable
    private String read(@NonNull String column) {
        String value = null;
        Cursor cursor = mContext.getContentResolver().query(DatabaseContract.App.CONTENT_URI, new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    /**
     * @return the product's name (the app record's name), or null before the app record is synced.
     */
    @Nullable
    public String getProductName() {
        return read("app.name");
    }
}
