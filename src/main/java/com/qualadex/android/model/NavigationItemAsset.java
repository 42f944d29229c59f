package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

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
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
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
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_destination", navigation_destination);
        values.put("resource_id", resource_id);
        values.put("navigation_icon_id", navigation_icon_id);
        values.put("navigation_group_id", navigation_group_id);
        values.put("sort_order", order);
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
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(navigation_destination);
        dest.writeInt(resource_id);
        dest.writeInt(navigation_icon_id);
        dest.writeInt(navigation_group_id);
        dest.writeInt(order);
        writeExtrasToParcel(dest, flags);
    }

    @NonNull
    @Override
    public String toString() {
        return "NavigationItemAsset{id=" + id + ", name=" + name + ", destination=" + navigation_destination + ", resource_id=" + resource_id + "}";
    }
    /*
     * What a screen passes on with the item (not stored or synced): a number, numbers, a text, the
     * source that opened it, an asset, a bundle of further values, and the assets it lists.
     */
    private int extra_int;

    private int[] extra_ints;

    private String extra_string;

    private String extra_source;

    private Parcelable extra_parcelable;

    private Bundle extra_bundle;

    private ArrayList<BaseAsset> assets = new ArrayList<>();

    /**
     * A copy of the item with its extras; the bundle is copied, the assets list and the parcelable
     * are shared.
     */
    public NavigationItemAsset(@NonNull NavigationItemAsset other) {
        id = other.id;
        deleted = other.deleted;
        setPurchased(other.isPurchased());
        name = other.name;
        navigation_destination = other.navigation_destination;
        resource_id = other.resource_id;
        navigation_icon_id = other.navigation_icon_id;
        navigation_group_id = other.navigation_group_id;
        order = other.order;
        extra_int = other.extra_int;
        extra_ints = other.extra_ints;
        extra_string = other.extra_string;
        extra_source = other.extra_source;
        extra_parcelable = other.extra_parcelable;
        extra_bundle = other.extra_bundle != null ? new Bundle(other.extra_bundle) : null;
        assets = new ArrayList<>(other.assets);
    }

    /**
     * Reads what {@link #writeToParcel} writes.
     */
    protected NavigationItemAsset(@NonNull Parcel in) {
        super(in);
        name = in.readString();
        navigation_destination = in.readString();
        resource_id = in.readInt();
        navigation_icon_id = in.readInt();
        navigation_group_id = in.readInt();
        order = in.readInt();
        setPurchased(in.readByte() != 0);
        extra_int = in.readInt();
        extra_ints = in.createIntArray();
        extra_string = in.readString();
        extra_source = in.readString();
        extra_parcelable = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        extra_bundle = in.readBundle(NavigationItemAsset.class.getClassLoader());
        in.readList(assets, NavigationItemAsset.class.getClassLoader());
    }

    /**
     * Writes the extras after the stored fields.
     */
    private void writeExtrasToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isPurchased() ? 1 : 0));
        dest.writeInt(extra_int);
        dest.writeIntArray(extra_ints);
        dest.writeString(extra_string);
        dest.writeString(extra_source);
        dest.writeParcelable(extra_parcelable, flags);
        dest.writeBundle(extra_bundle);
        dest.writeList(assets);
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

    public int getExtraInt() {
        return extra_int;
    }

    public void setExtraInt(int extraInt) {
        extra_int = extraInt;
    }

    public int[] getExtraInts() {
        return extra_ints;
    }

    public void setExtraInts(int[] extraInts) {
        extra_ints = extraInts;
    }

    public String getExtraString() {
        return extra_string;
    }

    public void setExtraString(String extraString) {
        extra_string = extraString;
    }

    public String getExtraSource() {
        return extra_source;
    }

    public void setExtraSource(String extraSource) {
        extra_source = extraSource;
    }

    public Parcelable getExtraParcelable() {
        return extra_parcelable;
    }

    public void setExtraParcelable(Parcelable extraParcelable) {
        extra_parcelable = extraParcelable;
    }

    /**
     * @return the item's bundle of further values, made empty on first use.
     */
    @NonNull
    public Bundle getExtraBundle() {
        if (extra_bundle == null) {
            extra_bundle = new Bundle();
        }
        return extra_bundle;
    }

    @NonNull
    public ArrayList<BaseAsset> getAssets() {
        return assets;
    }

    public void setAssets(@NonNull ArrayList<BaseAsset> assets) {
        this.assets = assets;
    }
}
