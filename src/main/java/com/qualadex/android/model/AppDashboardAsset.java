/*
 * Stores a dashboard row keyed by server id, plus one link row per widget, and rebuilds the links
 * on every insert. Gson fills dashboard_widgets from the JSON. createInsertDatabaseOperations
 * writes the dashboard through insertOperations, deletes this dashboard's links, and then inserts
 * the new links in list order, with hidden stored as 1 or 0. Only platform and user_classification
 * are parcelled after the base fields.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * The home dashboard for a platform and, optionally, a user classification, with its widgets in
 * their order (each possibly hidden, shown then only to previewers).
 */
@Api(path = "app_dashboards")
public class AppDashboardAsset extends BaseAsset {

    @Expose
    private String platform;

    @Expose
    private String user_classification;

    /**
     * Initialised empty so an absent key yields no links rather than a null list in the insert
     * loop.
     */
    @Expose
    private ArrayList<DashboardWidgetLink> dashboard_widgets = new ArrayList<>();

    public AppDashboardAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = insertOperations();
        // The dashboard's widgets replace those it had, in their order.
        Uri links = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
        // Scoped by app_dashboard_id, so other dashboards' links survive. It must come before the
        // inserts in the batch, or it would also remove the new links.
        operations.add(ContentProviderOperation.newDelete(links).withSelection("app_dashboard_id=?", new String[]{String.valueOf(id)}).build());
        for (DashboardWidgetLink link : dashboard_widgets) {
            ContentValues values = new ContentValues();
            // Example: dashboard 7 with widget 3 shown and widget 9 hidden gives rows (7, 3, 0)
            // and (7, 9, 1). No order column is written, so only insertion order follows the list.
            values.put("app_dashboard_id", id);
            values.put("dashboard_widget_id", link.dashboard_widget_id);
            values.put("hidden", link.hidden ? 1 : 0);
            operations.add(ContentProviderOperation.newInsert(links).withValues(values).build());
        }
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Deletes only the dashboard row; its link rows are not deleted here.
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(platform);
        dest.writeString(user_classification);
    }

    /**
     * A widget of the dashboard, as the server lists it.
     */
    static class DashboardWidgetLink {
        /**
         * Package-private so the enclosing insert loop can read the fields directly; Gson fills
         * them by name from each JSON element.
         */
        @Expose
        int dashboard_widget_id;
        @Expose
        boolean hidden;
    }
}
