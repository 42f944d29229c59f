/*
 * Holds a navigation item in two layers. The synced layer covers the name, destination, resource
 * id, icon, group, order and active name and icon, and goes through the cursor constructor and
 * getContentValues. The runtime layer covers the extras, the purchased flag, the assets and the
 * counts; screens set it, and it is never stored. Parcelling and the copy constructor carry both
 * layers, in the same field order in writeToParcel and the Parcel constructor.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * An entry of the app's navigation: its name, the destination it opens (one of
 * {@link NavigationDestination}'s names) with the id of what it shows there (resource id), its
 * icon, the navigation group it is listed in and its order there.
 */
@Api(path = "navigation_items")
public class NavigationItemAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private String navigation_destination;

    @Expose
    private int resource_id;

    @Expose
    private int navigation_icon_id;

    @Expose
    private int navigation_group_id;

    @Expose
    private int order;

    public NavigationItemAsset() {
    }

    /**
     * Each column is read only when the query has it, so a narrow projection leaves the rest at
     * null or 0. The runtime extras always start empty.
     */
    public NavigationItemAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("navigation_destination");
        if (column != -1) {
            navigation_destination = cursor.getString(column);
        }
        column = cursor.getColumnIndex("resource_id");
        if (column != -1) {
            resource_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("navigation_icon_id");
        if (column != -1) {
            navigation_icon_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("navigation_group_id");
        if (column != -1) {
            navigation_group_id = cursor.getInt(column);
        }
        // The order field is stored in the sort_order column, not in a column named order.
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("active_name");
        if (column != -1) {
            active_name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("active_navigation_icon_id");
        if (column != -1) {
            active_navigation_icon_id = cursor.getInt(column);
        }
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
        // Only synced fields go into the row; the extras, assets, counts and purchased flag are
        // never written to the database.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_destination", navigation_destination);
        values.put("resource_id", resource_id);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("navigation_group_id", navigation_group_id);
        // Mirrors the cursor constructor, which reads the order field back from sort_order.
        values.put("sort_order", order);
        values.put("active_name", active_name);
        values.put("active_navigation_icon_id", active_navigation_icon_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationItems.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public void setNavigationDestination(String navigationDestination) {
        navigation_destination = navigationDestination;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        resource_id = resourceId;
    }

    public int getNavigationIconId() {
        return navigation_icon_id;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor field for field.
        // Adding a field to one side only shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(navigation_destination);
        dest.writeInt(resource_id);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(navigation_group_id);
        dest.writeInt(order);
        dest.writeString(active_name);
        dest.writeInt(active_navigation_icon_id);
        dest.writeInt(mExtraInt);
        dest.writeIntArray(mExtraInts);
        dest.writeString(mExtraString);
        dest.writeString(mExtraSource);
        dest.writeBundle(mExtraBundle);
        dest.writeParcelable(mExtraParcelable, flags);
        // The purchased flag travels as one byte, 1 or 0, and is decoded with != 0 on the read
        // side.
        dest.writeByte((byte) (isPurchased() ? 1 : 0));
        // The assets must themselves be parcelable, because the reader restores them with this
        // class's loader.
        dest.writeList(mAssets);
        dest.writeInt(mPurchasedAssetsCount);
        dest.writeInt(mTotalAssetsCount);
    }

    @NonNull
    @Override
    public String toString() {
        // Gives only id, name, destination and resource id, which is enough to tell items apart in
        // logs.
        return "NavigationItemAsset{id=" + id + ", name=" + name + ", destination=" + navigation_destination + ", resource_id=" + resource_id + "}";
    }
    // What a screen passes on with the item (not synced): the extras that FragmentFactory and the
    // screens read, whether the item is purchased, and the assets and counts a loader put on it.

    @Expose
    private String active_name;

    @Expose
    private int active_navigation_icon_id;

    /**
     * 0 stands for no value; nothing in this class gives it another meaning.
     */
    private int mExtraInt;

    @Nullable
    private int[] mExtraInts;

    @Nullable
    private String mExtraString;

    @Nullable
    private String mExtraSource;

    @NonNull
    private Bundle mExtraBundle = new Bundle();

    @Nullable
    private Parcelable mExtraParcelable;

    @NonNull
    private ArrayList<BaseAsset> mAssets = new ArrayList<>();

    private int mPurchasedAssetsCount;

    private int mTotalAssetsCount;

    /**
     * A copy of the item with its own copy of the extra bundle and the asset list.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset other) {
        // The bundle and the asset list are new containers. The int array, the parcelable and the
        // assets in the list are shared with the original, so changes made through them show in
        // both items.
        id = other.id;
        deleted = other.deleted;
        name = other.name;
        navigation_destination = other.navigation_destination;
        resource_id = other.resource_id;
        navigation_icon_id = other.navigation_icon_id;
        navigation_group_id = other.navigation_group_id;
        order = other.order;
        active_name = other.active_name;
        active_navigation_icon_id = other.active_navigation_icon_id;
        mExtraInt = other.mExtraInt;
        mExtraInts = other.mExtraInts;
        mExtraString = other.mExtraString;
        mExtraSource = other.mExtraSource;
        // A copy, so extras put into one item's bundle do not appear in the other's.
        mExtraBundle = new Bundle(other.mExtraBundle);
        mExtraParcelable = other.mExtraParcelable;
        setPurchased(other.isPurchased());
        // A new list holding the same elements, so adding to or removing from one list leaves the
        // other as it was.
        mAssets = new ArrayList<>(other.mAssets);
        mPurchasedAssetsCount = other.mPurchasedAssetsCount;
        mTotalAssetsCount = other.mTotalAssetsCount;
    }

    @SuppressWarnings("unchecked")
    protected NavigationItemAsset(@NonNull Parcel in) {
        super(in);
        // This class's loader is handed to the bundle, parcelable and list reads so they can
        // rebuild the model classes stored in them.
        ClassLoader classLoader = NavigationItemAsset.class.getClassLoader();
        name = in.readString();
        navigation_destination = in.readString();
        resource_id = in.readInt();
        navigation_icon_id = in.readInt();
        navigation_group_id = in.readInt();
        order = in.readInt();
        active_name = in.readString();
        active_navigation_icon_id = in.readInt();
        mExtraInt = in.readInt();
        // Yields null when writeIntArray was given null, which keeps a missing int array missing
        // after the round trip.
        mExtraInts = in.createIntArray();
        mExtraString = in.readString();
        mExtraSource = in.readString();
        Bundle bundle = in.readBundle(classLoader);
        // Falls back to an empty bundle, so getExtraBundle stays non-null even if no bundle comes
        // back from the parcel.
        mExtraBundle = bundle != null ? bundle : new Bundle();
        mExtraParcelable = in.readParcelable(classLoader);
        // Goes through setPurchased, as the copy constructor does, rather than a field of this
        // class.
        setPurchased(in.readByte() != 0);
        mAssets = in.readArrayList(classLoader);
        mPurchasedAssetsCount = in.readInt();
        mTotalAssetsCount = in.readInt();
    }

    public static final Parcelable.Creator<NavigationItemAsset> CREATOR = new Parcelable.Creator<NavigationItemAsset>() {
        @Override
        public NavigationItemAsset createFromParcel(Parcel in) {
            return new NavigationItemAsset(in);
        }

        @Override
        public NavigationItemAsset[] newArray(int size) {
            return new NavigationItemAsset[size];
        }
    };

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    /**
     * @return the name shown while the item is the active one, or null to show the name.
     */
    @Nullable
    public String getActiveName() {
        return active_name;
    }

    /**
     * @return the icon shown while the item is the active one, 0 for none.
     */
    public int getActiveNavigationIconId() {
        return active_navigation_icon_id;
    }

    public int getExtraInt() {
        return mExtraInt;
    }

    public void setExtraInt(int extraInt) {
        mExtraInt = extraInt;
    }

    @Nullable
    public int[] getExtraInts() {
        return mExtraInts;
    }

    public void setExtraInts(@Nullable int[] extraInts) {
        mExtraInts = extraInts;
    }

    @Nullable
    public String getExtraString() {
        return mExtraString;
    }

    public void setExtraString(@Nullable String extraString) {
        mExtraString = extraString;
    }

    /**
     * @return where the item was opened from (e.g. "grad_status", or the destination of the screen
     * that made it), or null.
     */
    @Nullable
    public String getExtraSource() {
        return mExtraSource;
    }

    public void setExtraSource(@Nullable String extraSource) {
        mExtraSource = extraSource;
    }

    /**
     * @return the bundle of named extras (e.g. the upgrade screen's source); never null.
     */
    @NonNull
    public Bundle getExtraBundle() {
        // The live bundle is returned, so callers put and get extras on it directly and the
        // changes stay on this item.
        return mExtraBundle;
    }

    @Nullable
    public Parcelable getExtraParcelable() {
        return mExtraParcelable;
    }

    public void setExtraParcelable(@Nullable Parcelable extraParcelable) {
        mExtraParcelable = extraParcelable;
    }

    /**
     * @return the assets listed under the item (e.g. a search tab's results); never null.
     */
    @NonNull
    public ArrayList<BaseAsset> getAssets() {
        return mAssets;
    }

    /**
     * Stores the caller's list as given, so later changes to that list show on the item.
     */
    public void setAssets(@NonNull ArrayList<BaseAsset> assets) {
        mAssets = assets;
    }

    public int getPurchasedAssetsCount() {
        return mPurchasedAssetsCount;
    }

    public void setPurchasedAssetsCount(int purchasedAssetsCount) {
        mPurchasedAssetsCount = purchasedAssetsCount;
    }

    public int getTotalAssetsCount() {
        return mTotalAssetsCount;
    }

    public void setTotalAssetsCount(int totalAssetsCount) {
        mTotalAssetsCount = totalAssetsCount;
    }
}
