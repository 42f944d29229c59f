/*
 * Models a purchasable package and keeps its store-facing details together with the content it
 * unlocks. The cursor constructor reads plain or joined queries; when the receipt columns are
 * present it also builds the user's receipt from the same row. Inserts first delete the order's
 * link rows and then write one link row per unlocked category, navigation item, attachment,
 * learning module and feature. Store details and the intro-pricing flag are only held at runtime.
 * Parcelling carries the order, the type name and the receipt, but not the unlock arrays.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * A package the user can buy or get for free, of a purchase order type, offered to users of one
 * classification (or to all when it has none).
 */
@Api(path = "purchase_orders")
public class PurchaseOrderAsset extends BaseAsset {

    /**
     * Columns of a purchase order, qualified as the queries join the order types.
     */
    public static final String[] PROJECTION = new String[]{
            "purchase_orders.id",
            "purchase_orders.name",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.user_classification",
            "purchase_orders.free",
            "purchase_orders.google_product_id",
            "purchase_orders.description",
    };

    /**
     * The columns of {@link #PROJECTION} and those of the receipt the owned orders are joined with.
     */
    public static final String[] PROJECTION_JOIN_RECEIPT = new String[]{
            "purchase_orders.id",
            "purchase_orders.name",
            "purchase_orders.purchase_order_type_id",
            "purchase_orders.user_classification",
            "purchase_orders.free",
            "purchase_orders.google_product_id",
            "purchase_orders.description",
            "purchase_receipts.starts_at",
            "purchase_receipts.expires_at",
            "purchase_receipts.trial_mode",
            "purchase_receipts.purchased_at",
            "purchase_receipts.platform_receipt",
            "purchase_receipts.platform",
            "purchase_receipts.payment_method",
            "purchase_receipts.purchased_price",
            "purchase_receipts.purchased_currency",
            "purchase_receipts.subscription_data",
            "purchase_receipts.auto_renew",
    };

    public static final Parcelable.Creator<PurchaseOrderAsset> CREATOR = new Parcelable.Creator<PurchaseOrderAsset>() {
        @Override
        public PurchaseOrderAsset createFromParcel(Parcel source) {
            return new PurchaseOrderAsset(source);
        }

        @Override
        public PurchaseOrderAsset[] newArray(int size) {
            return new PurchaseOrderAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private int purchase_order_type_id;

    @Expose
    private String user_classification;

    @Expose
    private boolean free;

    @Expose
    private String upgrade_image_url;

    /**
     * The order's product id in the Play store (its sku).
     */
    @Expose
    private String google_product_id;

    /**
     * The name of the order's type, when read from a query joined with the types.
     */
    private String purchase_order_type_name;

    /**
     * The user's receipt for the order, when read from a query joined with the receipts.
     */
    private PurchaseReceiptAsset purchaseReceipt;

    public PurchaseOrderAsset() {
    }

    /**
     * Reads only the columns the query holds. upgrade_image_url and purchase_order_type_name
     * appear in neither projection, so they stay null unless a query adds them.
     */
    public PurchaseOrderAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("purchase_order_type_id");
        if (column != -1) {
            purchase_order_type_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("user_classification");
        if (column != -1) {
            user_classification = cursor.getString(column);
        }
        column = cursor.getColumnIndex("free");
        if (column != -1) {
            // Stored as an integer, so only the value 1 counts as free.
            free = cursor.getInt(column) == 1;
        }
        column = cursor.getColumnIndex("upgrade_image_url");
        if (column != -1) {
            upgrade_image_url = cursor.getString(column);
        }
        column = cursor.getColumnIndex("purchase_order_type_name");
        if (column != -1) {
            purchase_order_type_name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("google_product_id");
        if (column != -1) {
            google_product_id = cursor.getString(column);
        }
        column = cursor.getColumnIndex("description");
        if (column != -1) {
            description = cursor.getString(column);
        }
        // The receipt columns come only with PROJECTION_JOIN_RECEIPT, so this builds the receipt
        // from the same cursor row. With PROJECTION the receipt stays null.
        if (cursor.getColumnIndex("platform_receipt") != -1) {
            purchaseReceipt = new PurchaseReceiptAsset(cursor);
        }
    }

    protected PurchaseOrderAsset(Parcel in) {
        super(in);
        name = in.readString();
        purchase_order_type_id = in.readInt();
        user_classification = in.readString();
        free = in.readByte() != 0;
        upgrade_image_url = in.readString();
        purchase_order_type_name = in.readString();
        // Uses the receipt class's loader to rebuild it; a null written receipt comes back null.
        purchaseReceipt = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
        google_product_id = in.readString();
        description = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Starts from the base delete and adds, for each link table, a delete of every row whose
        // purchase_order_id matches this order. With the five link tables, the list grows by five
        // operations.
        ArrayList<ContentProviderOperation> operations = deleteOperations();
        for (Uri linkUri : LINK_URIS) {
            // Each link URI is marked as called from the sync adapter before the delete is built.
            operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(linkUri))
                    .withSelection("purchase_order_id=?", new String[]{String.valueOf(id)})
                    .build());
        }
        return operations;
    }

    /**
     * Stores the order and replaces its links to what it unlocks.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // Reuses the delete list so that the order's old link rows are removed before the new ones
        // are added. Element 0 is then replaced by the first base insert operation, and the link
        // deletes keep their places after it.
        ArrayList<ContentProviderOperation> operations = createDeleteDatabaseOperations();
        operations.set(0, insertOperations().get(0));
        // With category_ids {4, 7}, two inserts follow into the category links, each holding this
        // order's id and the category id as text, "4" and then "7".
        addLinkOperations(operations, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "category_id", category_ids);
        addLinkOperations(operations, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "navigation_item_id", navigation_item_ids);
        addLinkOperations(operations, DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI, "attachment_id", attachment_ids);
        addLinkOperations(operations, DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI, "learning_module_id", learning_module_ids);
        // Features are strings, so this goes through the String[] overload; the id arrays use the
        // int[] overload.
        addLinkOperations(operations, DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI, "feature", features);
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("purchase_order_type_id", purchase_order_type_id);
        values.put("user_classification", user_classification);
        values.put("free", free);
        values.put("upgrade_image_url", upgrade_image_url);
        values.put("google_product_id", google_product_id);
        // The unlock arrays are not columns of the order; they go only to the link tables in
        // createInsertDatabaseOperations.
        values.put("description", description);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrders.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public boolean isFree() {
        return free;
    }

    public String getUpgradeImageUrl() {
        return upgrade_image_url;
    }

    public String getPurchaseOrderTypeName() {
        return purchase_order_type_name;
    }

    @Nullable
    public PurchaseReceiptAsset getPurchaseReceipt() {
        return purchaseReceipt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reads in the Parcel constructor follow this order exactly. The unlock arrays,
        // skuDetails and hideIntroPricing are not written, so a parcelled copy comes back without
        // them.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(purchase_order_type_id);
        dest.writeString(user_classification);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(upgrade_image_url);
        dest.writeString(purchase_order_type_name);
        // Written as a nested parcelable, so a null receipt is allowed and comes back null.
        dest.writeParcelable(purchaseReceipt, flags);
        dest.writeString(google_product_id);
        dest.writeString(description);
    }

    @Nullable
    public String getGoogleProductId() {
        return google_product_id;
    }

    /**
     * The store's details of the order's product (price, periods), once the store has given them;
     * not kept in the database nor in a Parcel.
     */
    private transient com.android.billingclient.api.SkuDetails skuDetails;

    @Nullable
    public com.android.billingclient.api.SkuDetails getSkuDetails() {
        return skuDetails;
    }

    /**
     * Held only in memory, so it has to be set again after the order is re-read or rebuilt from a
     * parcel.
     */
    public void setSkuDetails(@Nullable com.android.billingclient.api.SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setPurchaseOrderTypeName(@Nullable String purchaseOrderTypeName) {
        purchase_order_type_name = purchaseOrderTypeName;
    }

    /**
     * What the order gives, as HTML, for the upgrade screens.
     */
    @Expose
    private String description;

    /**
     * Whether the store's introductory price is not for this user (who bought the product before);
     * not kept.
     */
    private transient boolean hideIntroPricing;

    public String getDescriptionHtml() {
        return description;
    }

    public void setPurchaseReceipt(@Nullable PurchaseReceiptAsset purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    public void setHideIntroPricing(boolean hideIntroPricing) {
        this.hideIntroPricing = hideIntroPricing;
    }

    /**
     * The link tables of an order, each keyed by purchase_order_id.
     */
    private static final Uri[] LINK_URIS = {
            DatabaseContract.PurchaseOrdersCategories.CONTENT_URI,
            DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI,
            DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI,
            DatabaseContract.PurchaseOrdersLearningModules.CONTENT_URI,
            DatabaseContract.PurchaseOrdersFeatures.CONTENT_URI,
    };

    /**
     * What the order unlocks (not kept on the order itself but in its link tables).
     */
    @Expose
    private int[] category_ids;

    @Expose
    private int[] navigation_item_ids;

    @Expose
    private int[] attachment_ids;

    @Expose
    private int[] learning_module_ids;

    @Expose
    private String[] features;

    /**
     * A null array adds nothing, so an order synced without that list keeps no links in that table
     * after the earlier deletes.
     */
    private void addLinkOperations(@NonNull ArrayList<ContentProviderOperation> operations, @NonNull Uri linkUri, @NonNull String column, @Nullable int[] ids) {
        if (ids != null) {
            for (int linkedId : ids) {
                // Each id is turned into text, because linkOperation takes the linked value as a
                // string.
                operations.add(linkOperation(linkUri, column, String.valueOf(linkedId)));
            }
        }
    }

    private void addLinkOperations(@NonNull ArrayList<ContentProviderOperation> operations, @NonNull Uri linkUri, @NonNull String column, @Nullable String[] values) {
        if (values != null) {
            // Each feature string becomes one link row; duplicate strings give duplicate rows.
            for (String value : values) {
                operations.add(linkOperation(linkUri, column, value));
            }
        }
    }

    @NonNull
    private ContentProviderOperation linkOperation(@NonNull Uri linkUri, @NonNull String column, String value) {
        ContentValues link = new ContentValues();
        link.put("purchase_order_id", id);
        link.put(column, value);
        return ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(linkUri)).withValues(link).build();
    }

    /**
     * @return the ids of the attachments the order unlocks (as synced, or as read from the links).
     */
    @Nullable
    public int[] getAttachmentIds() {
        // The stored array itself is returned, so changes made to it by a caller change this
        // order.
        return attachment_ids;
    }

    public void setAttachmentIds(@Nullable int[] attachmentIds) {
        attachment_ids = attachmentIds;
    }
}
