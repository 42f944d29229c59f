/*
 * Converts a card record between cursor rows, ContentValues and provider operations for writes,
 * and Parcels. The Cursor constructor reads whichever columns are present: PROJECTION fills the
 * card fields, and PROJECTION_ATTACHMENTS adds the joined attachment's small_image_url. Both
 * constructors, getContentValues, writeToParcel, equals and hashCode start from the BaseAsset
 * version. The linked Asset object and small_image_url stay out of persistence, parceling and
 * equality.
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

@Api(path = "cards")
@AssetType(type = "Card")
public class CardAsset extends BaseAsset {

    /**
     * The Cursor constructor looks columns up by bare names, so these entries must come out as
     * deck_id, sort_order and so on. The first entry is built by DatabaseContractHelper from
     * cards.id.
     */
    public static final String[] PROJECTION = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
        "cards.deck_id",
        "cards.sort_order",
        "cards.title",
        "cards.description",
        "cards.asset_type",
        "cards.asset_id",
        "cards.featured_image_id"
    };

    /**
     * Same as PROJECTION plus attachments.small_image_url, so the query must join the attachments
     * table. That value lands in small_image_url.
     */
    public static final String[] PROJECTION_ATTACHMENTS = new String[] {
        DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
        "cards.deck_id",
        "cards.sort_order",
        "cards.title",
        "cards.description",
        "cards.asset_type",
        "cards.asset_id",
        "cards.featured_image_id",
        "attachments.small_image_url"
    };

    /**
     * It is not parceled, persisted or compared, so it is lost whenever the card crosses a Parcel.
     */
    private String small_image_url; // supplementary field (not part of model), used internally when joining attachment table

    @Expose private int deck_id;
    /**
     * Kept in the sort_order column: both the Cursor constructor and getContentValues use that
     * name, not order.
     */
    @Expose private int order;
    @Expose private String title;
    @Expose private String description;
    @Expose private String asset_type;
    @Expose private int asset_id;
    @Expose private int featured_image_id;

    /**
     * Set only through setAsset. It is not checked against asset_type or asset_id, and it is not
     * persisted, parceled or compared.
     */
    private Asset asset;

    public CardAsset() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes: deck_id, order, title, description,
     * asset_type, asset_id, featured_image_id.
     */
    public CardAsset(Parcel in) {
        super(in);
        deck_id = in.readInt();
        order = in.readInt();
        title = in.readString();
        description = in.readString();
        asset_type = in.readString();
        asset_id = in.readInt();
        featured_image_id = in.readInt();
    }

    /**
     * A column missing from the projection (index -1) leaves its field at the default. For
     * example, small_image_url stays null under PROJECTION.
     */
    public CardAsset(Cursor cursor) {
        super(cursor);

        int index;

        // deck_id
        index = cursor.getColumnIndex("deck_id");
        if (index != -1) {
            deck_id = cursor.getInt(index);
        }

        // order
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }

        // title
        index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }

        // description
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }

        // asset_type
        index = cursor.getColumnIndex("asset_type");
        if (index != -1) {
            asset_type = cursor.getString(index);
        }

        // asset_id
        index = cursor.getColumnIndex("asset_id");
        if (index != -1) {
            asset_id = cursor.getInt(index);
        }

        // featured_image_id
        index = cursor.getColumnIndex("featured_image_id");
        if (index != -1) {
            featured_image_id = cursor.getInt(index);
        }

        // small_image_url
        index = cursor.getColumnIndex("small_image_url");
        if (index != -1) {
            small_image_url = cursor.getString(index);
        }
    }

    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel in) {
            return new CardAsset(in);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    /**
     * Returns 0, as the parceled content holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Deletes only the card row, matched on id. No related rows are removed by this list.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> deleteOperationArray = new ArrayList<>();
        deleteOperationArray.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{ String.valueOf(id) })
                .build());
        return deleteOperationArray;
    }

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
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // An exact class match, so subclasses never compare equal to a CardAsset.
        if (object == null || CardAsset.class != object.getClass()) {
            return false;
        }

        if (!super.equals(object)) {
            return false;
        }

        CardAsset that = (CardAsset) object;
        // Leaves out small_image_url and asset, so cards loaded with either projection can still
        // compare equal.
        return deck_id == that.deck_id &&
                order == that.order &&
                asset_id == that.asset_id &&
                featured_image_id == that.featured_image_id &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(asset_type, that.asset_type);
    }

    public Asset getAsset() {
        return asset;
    }
    public int getAssetId() {
        return asset_id;
    }

    public String getAssetType() {
        return asset_type;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("deck_id", deck_id);
        contentValues.put("sort_order", order);
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("asset_type", asset_type);
        contentValues.put("asset_id", asset_id);
        contentValues.put("featured_image_id", featured_image_id);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedImageId() {
        return featured_image_id;
    }

    public int getOrder() {
        return order;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Covers the same fields equals compares, with super.hashCode() mixed in first, so equal cards
     * hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), deck_id, order, title, description, asset_type, asset_id, featured_image_id);
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setDeckId(int deck_id) {
        this.deck_id = deck_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeaturedImageId(int featured_image_id) {
        this.featured_image_id = featured_image_id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSmallImageUrl(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must stay in step with the Parcel constructor. small_image_url and asset are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(deck_id);
        parcel.writeInt(order);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(asset_type);
        parcel.writeInt(asset_id);
        parcel.writeInt(featured_image_id);
    }

}
