/*
 * Models a grouping row: it is filled from a Cursor or a Parcel, written to the Groupings provider
 * URI as ContentValues, and turned into sync-adapter insert or delete operations. The two
 * projections add joined data, a category id or an association button text, which the cursor
 * constructor picks up by column name. equals and hashCode compare BaseAsset state plus name, type
 * and the two timestamps, and ignore the association and category fields.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "groupings")
@AssetType(type = "Grouping")
public class GroupingAsset extends BaseAsset implements AssetAssociable {

    /**
     * The alias under which PROJECTION_CATEGORIES returns categories.id; the cursor constructor
     * reads this same name.
     */
    private static final String CATEGORY_ID = "category_id";

    /**
     * The grouping id is wrapped by the helper's distinct formatting, and the categories join
     * supplies category_id.
     */
    public static final String[] PROJECTION_CATEGORIES = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "groupings.name",
            "groupings.grouping_type",
            "categories.id AS " + CATEGORY_ID
    };

    /**
     * The button text is aliased to the exact column name the cursor constructor looks up.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("groupings.id"),
            "asset_associations.button_text AS asset_association_button_text",
    };

    public static final Parcelable.Creator<GroupingAsset> CREATOR = new Parcelable.Creator<GroupingAsset>() {
        @Override
        public GroupingAsset createFromParcel(Parcel source) {
            return new GroupingAsset(source);
        }

        @Override
        public GroupingAsset[] newArray(int size) {
            return new GroupingAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private String grouping_type;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    private String asset_association_button_text;

    /**
     * No cursor column fills this; only setAssetAssociationOrder changes it from 0.
     */
    private int asset_association_order;

    private int category_id;

    public GroupingAsset() {
    }

    /**
     * Each column is optional; a missing one leaves its field at 0 or null, so the same
     * constructor reads rows from either projection.
     */
    public GroupingAsset(Cursor cursor) {
        super(cursor);
        int column;

        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("grouping_type");
        if (column != -1) {
            grouping_type = cursor.getString(column);
        }

        column = cursor.getColumnIndex("created_at");
        if (column != -1) {
            created_at = cursor.getLong(column);
        }

        column = cursor.getColumnIndex("updated_at");
        if (column != -1) {
            updated_at = cursor.getLong(column);
        }

        column = cursor.getColumnIndex("asset_association_button_text");
        if (column != -1) {
            asset_association_button_text = cursor.getString(column);
        }

        column = cursor.getColumnIndex(CATEGORY_ID);
        if (column != -1) {
            category_id = cursor.getInt(column);
        }
    }

    /**
     * Must read in the same order writeToParcel writes: name, type, created_at, updated_at after
     * the BaseAsset part.
     */
    protected GroupingAsset(Parcel in) {
        super(in);
        name = in.readString();
        grouping_type = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder;

        Uri uri = getDatabaseUri();
        // Marking the URI as coming from the sync adapter lets the provider tell these writes
        // apart from ones made by the user interface.
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

        // Matches rows on the id column with a bound argument, so the numeric id is passed as a
        // string.
        builder = ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{
                        String.valueOf(id)
                });
        operations.add(builder.build());

        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder;

        Uri uri = getDatabaseUri();
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

        // The insert carries the full getContentValues output, including the BaseAsset values.
        builder = ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues());
        operations.add(builder.build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires the exact class, not a subclass, and equal BaseAsset state before the field
     * comparison.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || GroupingAsset.class != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }
        GroupingAsset that = (GroupingAsset) other;
        return created_at == that.created_at
                && updated_at == that.updated_at
                && Objects.equals(name, that.name)
                && Objects.equals(grouping_type, that.grouping_type);
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        // Groupings give no side-A context, so this is always null.
        return null;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        return getId();
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("grouping_type", grouping_type);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Groupings.CONTENT_URI;
    }

    public String getGroupingType() {
        return grouping_type;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal objects at equal hashes.
        return Objects.hash(super.hashCode(), name, grouping_type, created_at, updated_at);
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        asset_association_button_text = buttonText;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        asset_association_order = order;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setGroupingType(String groupingType) {
        this.grouping_type = groupingType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void writeToParcel(Parcel parcel, int parcelFlags) {
        // The order here fixes the order the Parcel constructor must read in.
        super.writeToParcel(parcel, parcelFlags);
        parcel.writeString(name);
        parcel.writeString(grouping_type);
        parcel.writeLong(created_at);
        parcel.writeLong(updated_at);
    }
}
