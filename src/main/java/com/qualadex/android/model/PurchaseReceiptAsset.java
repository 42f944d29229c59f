/*
 * Carries a purchase receipt between three forms: the server's JSON, which Gson fills through the
 * exposed fields; the local database, where the Cursor constructor reads a row and
 * getContentValues writes one; and Parcels, through writeToParcel, the Parcel constructor and
 * CREATOR. All three paths must cover the same fields, and a field added to only one of them is
 * lost on the others. The setters let the store side fill in the order, receipt, platform, payment
 * and price before the receipt is stored.
 */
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

    /**
     * The id of the purchase order this receipt belongs to; it is 0 until set or read.
     */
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
        // Every column is optional. getColumnIndex returns -1 for a column the query did not
        // select, and the field then keeps its default of 0, false or null, so a join that lacks
        // some receipt columns still builds an object.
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
            // SQLite has no boolean type, so the flag is stored as an integer. Only 1 reads as
            // true; 0 or any other value is false.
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
        column = cursor.getColumnIndex("platform");
        if (column != -1) {
            platform = cursor.getString(column);
        }
        column = cursor.getColumnIndex("payment_method");
        if (column != -1) {
            payment_method = cursor.getString(column);
        }
        column = cursor.getColumnIndex("purchased_price");
        if (column != -1) {
            // Read as a double to match the double that getContentValues stores for the price.
            purchased_price = cursor.getDouble(column);
        }
        column = cursor.getColumnIndex("purchased_currency");
        if (column != -1) {
            purchased_currency = cursor.getString(column);
        }
        column = cursor.getColumnIndex("subscription_data");
        if (column != -1) {
            subscription_data = cursor.getString(column);
        }
        column = cursor.getColumnIndex("auto_renew");
        if (column != -1) {
            // auto_renew follows the same rule as trial_mode: only 1 reads as true.
            auto_renew = cursor.getInt(column) == 1;
        }
    }

    protected PurchaseReceiptAsset(Parcel in) {
        // Reads in exactly the order writeToParcel writes, after the base fields that super reads.
        // Changing the order in one method without the other shifts every later value.
        super(in);
        purchase_order_id = in.readInt();
        starts_at = in.readLong();
        expires_at = in.readLong();
        // Booleans travel as one byte, written as 1 or 0; any nonzero byte reads as true.
        trial_mode = in.readByte() != 0;
        purchased_at = in.readLong();
        platform_receipt = in.readString();
        platform = in.readString();
        payment_method = in.readString();
        purchased_price = in.readDouble();
        purchased_currency = in.readString();
        subscription_data = in.readString();
        auto_renew = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild receipts from a Parcel, for example from an Intent extra, through the
     * Parcel constructor; newArray only allocates the array.
     */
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
        // ContentValues keeps a Boolean here, and SQLite receives it as 1 or 0, which is the form
        // the Cursor constructor reads back.
        values.put("trial_mode", trial_mode);
        values.put("purchased_at", purchased_at);
        values.put("platform_receipt", platform_receipt);
        // The creation time comes from the base class's getter and is written explicitly under
        // mobile_created_at.
        values.put("mobile_created_at", getMobileCreatedAt());
        values.put("platform", platform);
        values.put("payment_method", payment_method);
        values.put("purchased_price", purchased_price);
        values.put("purchased_currency", purchased_currency);
        values.put("subscription_data", subscription_data);
        values.put("auto_renew", auto_renew);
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

    /**
     * A caller testing whether the receipt is still active must treat 0 as no expiry, not as a
     * time long past.
     */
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
        // Strings may be null. Parcel.writeString records null and readString returns it, so unset
        // fields round-trip unchanged.
        dest.writeString(platform_receipt);
        dest.writeString(platform);
        dest.writeString(payment_method);
        dest.writeDouble(purchased_price);
        dest.writeString(purchased_currency);
        dest.writeString(subscription_data);
        dest.writeByte((byte) (auto_renew ? 1 : 0));
    }

    /**
     * Where it was bought (e.g. "android").
     */
    @Expose
    private String platform;

    /**
     * How it was paid (e.g. "google_play").
     */
    @Expose
    private String payment_method;

    /**
     * The price the store charged, in purchased_currency; it is 0 until set or read.
     */
    @Expose
    private double purchased_price;

    @Expose
    private String purchased_currency;

    /**
     * The store's token of a subscription, with which the server checks and renews it.
     */
    @Expose
    private String subscription_data;

    /**
     * Whether the subscription renews by itself at its expiry, as the server knows it.
     */
    @Expose
    private boolean auto_renew;

    public void setPurchaseOrderId(int purchaseOrderId) {
        purchase_order_id = purchaseOrderId;
    }

    public void setPlatformReceipt(String platformReceipt) {
        platform_receipt = platformReceipt;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String paymentMethod) {
        payment_method = paymentMethod;
    }

    public void setPurchasedPrice(double purchasedPrice) {
        purchased_price = purchasedPrice;
    }

    public void setPurchasedCurrency(String purchasedCurrency) {
        purchased_currency = purchasedCurrency;
    }

    public void setSubscriptionData(String subscriptionData) {
        subscription_data = subscriptionData;
    }

    public void setPurchasedAt(long purchasedAt) {
        purchased_at = purchasedAt;
    }

    public boolean isAutoRenew() {
        return auto_renew;
    }
}
