package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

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
    }

    @NonNull
    @Override
    public String toString() {
        return "NavigationItemAsset{id=" + id + ", name=" + name + ", destination=" + navigation_destination + ", resource_id=" + resource_id + "}";
    }
}
