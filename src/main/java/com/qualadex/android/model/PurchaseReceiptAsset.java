package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The user's receipt for a purchase order: when it starts and expires (milliseconds; an expiry of 0
 * never expires), whether it is a trial, when it was bought and the store's receipt, which also
 * identifies it across devices.
 */
@Api(path = "purchase_receipts")
public class PurchaseReceiptAsset extends BaseState {

    @Expose
    private int purchase_order_id;

    @Expose
    private long starts_at;

    @Expose
    private long expires_at;

    @Expose
    private boolean trial_mode;

    @Expose
    private long purchased_at;

    @Expose
    private String platform_receipt;

    public PurchaseReceiptAsset() {
    }

    /**
     * Reads the receipt columns the cursor has (also those of a purchase order joined with its
     * receipt).
     */
    public PurchaseReceiptAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("purchase_order_id");
        if (column != -1) {
            purchase_order_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("starts_at");
        if (column != -1) {
            starts_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("expires_at");
        if (column != -1) {
            expires_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("trial_mode");
        if (column != -1) {
            trial_mode = cursor.getInt(column) == 1;
        }
        column = cursor.getColumnIndex("purchased_at");
        if (column != -1) {
            purchased_at = cursor.getLong(column);
        }
        column = cursor.getColumnIndex("platform_receipt");
        if (column != -1) {
            platform_receipt = cursor.getString(column);
        }
    }

    protected PurchaseReceiptAsset(Parcel in) {
        super(in);
        purchase_order_id = in.readInt();
        starts_at = in.readLong();
        expires_at = in.readLong();
        trial_mode = in.readByte() != 0;
        purchased_at = in.readLong();
        platform_receipt = in.readString();
    }

    public static final Creator<PurchaseReceiptAsset> CREATOR = new Creator<PurchaseReceiptAsset>() {
        @Override
        public PurchaseReceiptAsset createFromParcel(Parcel source) {
            return new PurchaseReceiptAsset(source);
        }

        @Override
        public PurchaseReceiptAsset[] newArray(int size) {
            return new PurchaseReceiptAsset[size];
        }
    };

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("purchase_order_id", purchase_order_id);
        values.put("starts_at", starts_at);
        values.put("expires_at", expires_at);
        values.put("trial_mode", trial_mode);
        values.put("purchased_at", purchased_at);
        values.put("platform_receipt", platform_receipt);
        values.put("mobile_created_at", getMobileCreatedAt());
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseReceipts.CONTENT_URI;
    }

    public int getPurchaseOrderId() {
        return purchase_order_id;
    }

    public long getStartsAt() {
        return starts_at;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public boolean isTrialMode() {
        return trial_mode;
    }

    public long getPurchasedAt() {
        return purchased_at;
    }

    public String getPlatformReceipt() {
        return platform_receipt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(purchase_order_id);
        dest.writeLong(starts_at);
        dest.writeLong(expires_at);
        dest.writeByte((byte) (trial_mode ? 1 : 0));
        dest.writeLong(purchased_at);
        dest.writeString(platform_receipt);
    }
}
