/*
 * Models a link row that places one dashboard widget in one deck at a given sort position. It
 * converts between a Cursor row, a Parcel, and the ContentValues and single-row
 * ContentProviderOperations used to sync the link table. The Java field order is stored under the
 * column name sort_order, so the Cursor constructor and getContentValues both map that field to
 * sort_order. Parcel reads and writes use one fixed order after the BaseAsset state.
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
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel source) {
            return new DashboardWidgetsDeckAsset(source);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    /**
     * The id column is passed through DatabaseContractHelper.formatQueryDistinctParameter; the
     * remaining columns are table-qualified, and the Cursor constructor reads them back by bare
     * name.
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("dashboard_widgets_decks.id"),
            "dashboard_widgets_decks.dashboard_widget_id",
            "dashboard_widgets_decks.deck_id",
            "dashboard_widgets_decks.sort_order",
    };

    @Expose
    private int dashboard_widget_id;
    @Expose
    private int deck_id;
    /**
     * Stored and read under the column sort_order rather than order.
     */
    @Expose
    private int order;

    public DashboardWidgetsDeckAsset() {
        super();
    }

    /**
     * A column missing from the cursor (index -1) leaves its field at 0, so a cursor without
     * sort_order yields order 0.
     */
    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("dashboard_widget_id");
        if (index != -1) {
            dashboard_widget_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("deck_id");
        if (index != -1) {
            deck_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            order = cursor.getInt(index);
        }
    }

    /**
     * Reads the three ints after BaseAsset's state, in the order writeToParcel writes them.
     */
    public DashboardWidgetsDeckAsset(Parcel in) {
        super(in);

        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        order = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // Deletes only this link row, matched on its own id; the widget and deck rows it points to
        // are untouched.
        contentProviderOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // A single insert built from getContentValues, which includes BaseAsset's columns as well
        // as the three link columns.
        contentProviderOperations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return contentProviderOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || DashboardWidgetsDeckAsset.class != object.getClass()) return false;
        // BaseAsset's equality is checked first, so base state takes part alongside the three link
        // fields.
        if (!super.equals(object)) return false;
        DashboardWidgetsDeckAsset other = (DashboardWidgetsDeckAsset) object;
        return !(dashboard_widget_id != other.dashboard_widget_id
                || deck_id != other.deck_id
                || order != other.order);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        values.put("sort_order", order);
        return values;
    }

    public int getDashboardWidgetId() {
        return dashboard_widget_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        // Folds in the BaseAsset hash so the hash covers the same state that equals compares.
        return Objects.hash(super.hashCode(), dashboard_widget_id, deck_id, order);
    }

    public void setDashboardWidgetId(int dashboardWidgetId) {
        this.dashboard_widget_id = dashboardWidgetId;
    }

    public void setDeckId(int deckId) {
        this.deck_id = deckId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These three writes must stay in step with the reads in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }

}
