/*
 * Converts an attachment record between database cursor rows, ContentValues and provider
 * operations for writes, and Android Parcels. The Cursor constructor reads whichever columns the
 * query projection supplies. PROJECTION fills the attachment fields, while
 * PROJECTION_ASSET_ASSOCIATION adds aliased association columns. getContentValues feeds
 * createInsertDatabaseOperations, and createDeleteDatabaseOperations also clears rows that link
 * the attachment in two join tables. Both constructors, getContentValues, writeToParcel, equals
 * and hashCode start from the BaseAsset version, so base state is handled before the fields
 * declared here.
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAsset implements Imagery, AssetAssociable {

    /**
     * Columns for a plain attachment query. The Cursor constructor looks fields up by bare names
     * such as name and url, so each entry must surface under that unqualified name. The first
     * entry is built by DatabaseContractHelper from the id column.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_image_url",
            "attachments.large_image_url"
    };

    /**
     * Projection for reading attachments through asset_associations rows. The AS aliases must
     * match the names read in the Cursor constructor: asset_association_button_text,
     * asset_association_order and asset_association_asset_a_context. A renamed alias leaves its
     * field at the default. Columns not listed here, such as name or the image URLs, stay null or
     * zero on the built object.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context"
    };

    /**
     * Not written to parcels or ContentValues, so an object rebuilt from a Parcel is always back
     * to true whatever was set before.
     */
    private boolean loadFromStorage = true; // Whether to load the attachment from storage

    /**
     * Carried across Parcels but left out of getContentValues, equals and hashCode, so two
     * attachments that differ only here compare equal.
     */
    private String customName; // Internal field, not part of the synced model

    @Expose private String name;
    @Expose private String content_file_name;
    @Expose private String content_content_type;
    @Expose private long content_file_size;
    @Expose private String content_updated_at;
    /**
     * Held as a parsed JSON tree. It is stored in the database as JSON text and parsed back in the
     * Cursor constructor.
     */
    @Expose private JsonElement content_meta;
    @Expose private long created_at;
    @Expose private long updated_at;
    @Expose private String url;
    @Expose private String small_image_url;
    @Expose private String large_image_url;

    /**
     * These three are filled only from the aliased columns of PROJECTION_ASSET_ASSOCIATION or
     * through setters. They are never written by getContentValues or writeToParcel, and equals
     * ignores them.
     */
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;

    public AttachmentAsset() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, then url, name,
     * small_image_url, large_image_url, customName. A new parceled field needs a matching change
     * in both methods. Fields not written, such as content type, size, meta, timestamps and
     * association values, come back as null or zero.
     */
    public AttachmentAsset(Parcel in) {
        super(in);
        url = in.readString();
        name = in.readString();
        small_image_url = in.readString();
        large_image_url = in.readString();
        customName = in.readString();
    }

    /**
     * Every column is optional. getColumnIndex returns -1 when the projection lacks a column, and
     * the field then keeps its default, so one constructor serves both projections.
     */
    public AttachmentAsset(Cursor cursor) {
        super(cursor);

        int index;

        // name
        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        // content_file_name
        index = cursor.getColumnIndex("content_file_name");
        if (index != -1) {
            content_file_name = cursor.getString(index);
        }

        // content_content_type
        index = cursor.getColumnIndex("content_content_type");
        if (index != -1) {
            content_content_type = cursor.getString(index);
        }

        // content_file_size
        index = cursor.getColumnIndex("content_file_size");
        if (index != -1) {
            content_file_size = cursor.getLong(index);
        }

        // content_updated_at
        index = cursor.getColumnIndex("content_updated_at");
        if (index != -1) {
            content_updated_at = cursor.getString(index);
        }

        // content_meta
        index = cursor.getColumnIndex("content_meta");
        if (index != -1) {
            // The column holds the JSON text produced by getContentValues, and a fresh Gson parses
            // it back into a tree.
            content_meta = new Gson().fromJson(cursor.getString(index), JsonElement.class);
        }

        // created_at
        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        // updated_at
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        // url
        index = cursor.getColumnIndex("url");
        if (index != -1) {
            url = cursor.getString(index);
        }

        // small_image_url
        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) {
            small_image_url = cursor.getString(index);
        }

        // large_image_url
        index = cursor.getColumnIndex("large_image_url");
        if (index != -1) {
            large_image_url = cursor.getString(index);
        }

        // asset_association_button_text
        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            asset_association_button_text = cursor.getString(index);
        }

        // asset_association_order
        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) {
            asset_association_order = cursor.getInt(index);
        }

        // asset_association_asset_a_context
        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }
    }

    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    /**
     * Returns 0, as no special content kinds such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds three deletes keyed on this id without running them: the attachments row first, then
     * link rows in the purchase-order and flashcard join tables. Every URI passes through
     * DatabaseContractHelper.setUriAsCalledFromSyncAdapter. With id 42, each selection argument is
     * "42".
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> deleteOperationArray = new ArrayList<>();
        deleteOperationArray.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete associations
        deleteOperationArray.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[]{String.valueOf(id)})
                .build());
        deleteOperationArray.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[]{String.valueOf(id)})
                .build());

        return deleteOperationArray;
    }

    /**
     * Builds one insert into the attachments table from getContentValues. Association fields are
     * not part of those values.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> insertOperationArray = new ArrayList<>();
        insertOperationArray.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return insertOperationArray;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }

        // An exact class match rather than instanceof, so an instance of any subclass never equals
        // an AttachmentAsset.
        if (object == null || AttachmentAsset.class != object.getClass()) {
            return false;
        }

        // Base state is compared first, then the eleven exposed fields, each null-safe.
        // customName, loadFromStorage and the association fields play no part.
        if (!super.equals(object)) {
            return false;
        }

        AttachmentAsset that = (AttachmentAsset) object;

        if (content_file_size != that.content_file_size) {
            return false;
        }

        if (created_at != that.created_at) {
            return false;
        }

        if (updated_at != that.updated_at) {
            return false;
        }

        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }

        if (content_file_name != null ? !content_file_name.equals(that.content_file_name) : that.content_file_name != null) {
            return false;
        }

        if (content_content_type != null ? !content_content_type.equals(that.content_content_type) : that.content_content_type != null) {
            return false;
        }

        if (content_updated_at != null ? !content_updated_at.equals(that.content_updated_at) : that.content_updated_at != null) {
            return false;
        }

        if (content_meta != null ? !content_meta.equals(that.content_meta) : that.content_meta != null) {
            return false;
        }

        if (url != null ? !url.equals(that.url) : that.url != null) {
            return false;
        }

        if (small_image_url != null ? !small_image_url.equals(that.small_image_url) : that.small_image_url != null) {
            return false;
        }

        return large_image_url != null ? large_image_url.equals(that.large_image_url) : that.large_image_url == null;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * For AssetAssociable, the attachment is identified by its base id.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * Wraps content_meta in a new HKData on each call, passing the field as it stands, null
     * included.
     */
    public @NonNull HKData getContentMetaAsHumankit() {
        return new HKData(content_meta);
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    /**
     * Extends the base values with the exposed fields. content_meta goes in as JSON text so the
     * Cursor constructor can parse it back.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("content_file_name", content_file_name);
        contentValues.put("content_content_type", content_content_type);
        contentValues.put("content_file_size", content_file_size);
        contentValues.put("content_updated_at", content_updated_at);
        contentValues.put("content_meta", new Gson().toJson(content_meta));
        contentValues.put("created_at", created_at);
        contentValues.put("updated_at", updated_at);
        contentValues.put("url", url);
        contentValues.put("small_image_url", small_image_url);
        contentValues.put("large_image_url", large_image_url);
        return contentValues;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public String getCustomName() {
        return customName;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public String getName() {
        return name;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Mixes the same fields equals compares, so equal objects hash alike. A long is folded by
     * XOR-ing its two halves: 4294967297L has high word 1 and low word 1, giving 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (content_file_name != null ? content_file_name.hashCode() : 0);
        result = 31 * result + (content_content_type != null ? content_content_type.hashCode() : 0);
        result = 31 * result + (int) (content_file_size ^ (content_file_size >>> 32));
        result = 31 * result + (content_updated_at != null ? content_updated_at.hashCode() : 0);
        result = 31 * result + (content_meta != null ? content_meta.hashCode() : 0);
        result = 31 * result + (int) (created_at ^ (created_at >>> 32));
        result = 31 * result + (int) (updated_at ^ (updated_at >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
        result = 31 * result + (large_image_url != null ? large_image_url.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        asset_association_button_text = buttonText;
    }

    @Override
    public void setAssetAssociationOrder(int sortOrder) {
        asset_association_order = sortOrder;
    }

    public void setContentContentType(String content_content_type) {
        this.content_content_type = content_content_type;
    }

    public void setContentFileName(String content_file_name) {
        this.content_file_name = content_file_name;
    }

    public void setContentFileSize(long content_file_size) {
        this.content_file_size = content_file_size;
    }

    public void setContentMeta(JsonElement content_meta) {
        this.content_meta = content_meta;
    }

    public void setContentUpdatedAt(String content_updated_at) {
        this.content_updated_at = content_updated_at;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setLargeImageUrl(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmallImageUrl(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Must mirror the Parcel constructor field by field. Only these five fields follow the base
     * data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(small_image_url);
        parcel.writeString(large_image_url);
        parcel.writeString(customName);
    }

}
