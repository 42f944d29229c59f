/*
 * Maps the app's single record between the server's JSON (fields marked @Expose), a database row,
 * a ContentValues and a Parcel. The sync turns it into provider operations through
 * createInsertDatabaseOperations, which stores the row through the base class and then rewrites
 * the whole cross-sell table from cross_sells. Reading a row back through the cursor constructor
 * fills only the scalar columns, so cross_sells stays empty there. mSubscriptionTrialPeriod exists
 * only in memory and stays 0 until setSubscriptionTrialPeriod is called.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The app's own record on the server (one, of id 5): its name, theme, the purchase order type it
 * sells by, the length of its trial in days, when the server last asked every device to reset its
 * content (seconds), and the apps it cross sells. The sync always downloads it whole.
 */
@Api(path = "app")
public class AppAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private int theme_id;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private int default_trial_duration;

    @Expose
    private long last_forced_mobile_data_reset_at;

    /**
     * Initialised empty so the insert loop and getCrossSells see an empty list, not null, when the
     * JSON omits the key.
     */
    @Expose
    private ArrayList<CrossSellAsset> cross_sells = new ArrayList<>();

    public AppAsset() {
    }

    /**
     * Reads a row of the app table (without the cross sells).
     */
    public AppAsset(@NonNull Cursor cursor) {
        super(cursor);
        // getColumnIndexOrThrow makes each of these columns required: a cursor without one throws
        // IllegalArgumentException, unlike the base constructor's getColumnIndex check for id.
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        theme_id = cursor.getInt(cursor.getColumnIndexOrThrow("theme_id"));
        purchase_order_type_id = cursor.getInt(cursor.getColumnIndexOrThrow("purchase_order_type_id"));
        default_trial_duration = cursor.getInt(cursor.getColumnIndexOrThrow("default_trial_duration"));
        last_forced_mobile_data_reset_at = cursor.getLong(cursor.getColumnIndexOrThrow("last_forced_mobile_data_reset_at"));
    }

    /**
     * @return the operations that store the record and replace the cross sells with its own.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The record's own insert comes first, so the cross sells are rewritten after it in the
        // same batch.
        ArrayList<ContentProviderOperation> operations = insertOperations();
        Uri crossSells = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CrossSells.CONTENT_URI);
        // The delete has no selection, so it clears every cross-sell row, not only this app's. The
        // table then holds exactly this list, and an empty list leaves the table empty.
        operations.add(ContentProviderOperation.newDelete(crossSells).build());
        for (CrossSellAsset crossSell : cross_sells) {
            // Each cross sell supplies its own columns, and the URI carries the same sync adapter
            // mark as the record's own insert.
            operations.add(ContentProviderOperation.newInsert(crossSells).withValues(crossSell.getContentValues()).build());
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Only the app row is removed; the cross-sell rows are not touched here.
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values, which hold the id, so the row is keyed by the server id.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("theme_id", theme_id);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("default_trial_duration", default_trial_duration);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.App.CONTENT_URI;
    }

    public int getThemeId() {
        return theme_id;
    }

    public long getLastForcedMobileDataResetAt() {
        return last_forced_mobile_data_reset_at;
    }

    @NonNull
    public ArrayList<CrossSellAsset> getCrossSells() {
        return cross_sells;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base id and deleted flag come first, then only the five scalar fields, in this
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(theme_id);
        dest.writeInt(purchase_order_type_id);
        dest.writeInt(default_trial_duration);
        dest.writeLong(last_forced_mobile_data_reset_at);
    }

    /**
     * The longest free trial (days) of the app's subscriptions as the store offers them to this
     * user; worked out at the start, not synced.
     */
    private int mSubscriptionTrialPeriod;

    public int getSubscriptionTrialPeriod() {
        return mSubscriptionTrialPeriod;
    }

    public void setSubscriptionTrialPeriod(int subscriptionTrialPeriod) {
        mSubscriptionTrialPeriod = subscriptionTrialPeriod;
    }

    /**
     * @return the name of the purchase order type the app sells by; a record read alone does not
     * know it (null), the running app's record ({@link App}) reads it.
     */
    @Nullable
    public String getPurchaseOrderTypeName() {
        // Returns a constant, so callers must handle null for any plain AppAsset.
        return null;
    }
}
