/*
 * Represents one dashboard widget and moves it between four forms: a database Cursor row, a
 * Parcel, the ContentValues that fill the content provider, and ContentProviderOperation batches
 * that insert or delete it. The Cursor constructor and getContentValues use the same bare column
 * names, so a row written by an insert reads back into the same fields. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, each after the BaseAsset state.
 * Deleting a widget also deletes its link rows to app dashboards, so both operations belong in one
 * batch.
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

import javax.annotation.Nullable;

@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Android rebuilds instances from a Parcel through this field; it hands the parcel to the
     * Parcel constructor, which reads BaseAsset state first.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel source) {
            return new DashboardWidgetAsset(source);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    /**
     * Columns to request when querying widgets; each is qualified with the table name, while the
     * Cursor constructor looks fields up by their bare names.
     */
    public static final String[] PROJECTION = {
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
    };

    /**
     * Each exposed field is named after its column key in getContentValues, so the same name
     * serves both the database and Gson.
     */
    @Expose
    private String name;
    @Expose
    private int navigation_group_id;
    @Expose
    private String widget_type;
    @Expose
    private int question_id;
    @Expose
    private int icon_attachment_id;

    /**
     * Not exposed, and not part of getContentValues, equals, hashCode or the parcel; it lives only
     * on this in-memory instance.
     */
    private String iconAttachmentUrl;

    public DashboardWidgetAsset() {
        super();
    }

    /**
     * Each column is optional: getColumnIndex returns -1 for an absent column and the field keeps
     * its default, so a cursor without question_id leaves question_id at 0 and one without name
     * leaves name null.
     */
    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("navigation_group_id");
        if (index != -1) {
            navigation_group_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("widget_type");
        if (index != -1) {
            widget_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("question_id");
        if (index != -1) {
            question_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("icon_attachment_id");
        if (index != -1) {
            icon_attachment_id = cursor.getInt(index);
        }
    }

    /**
     * Restores the BaseAsset state and then this class's own fields. Any fields later added to
     * writeToParcel must be read here in the same order.
     */
    public DashboardWidgetAsset(Parcel in) {
        // BaseAsset state is read first because writeToParcel writes it first; reading these
        // fields before it would shift every value.
        super(in);
        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // Removes the widget row itself, matched on id; the id goes in as a selection argument
        // rather than being joined into the SQL text.
        contentProviderOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build());
        // Delete the links between app dashboards and this widget as well.
        contentProviderOperations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                .withSelection("dashboard_widget_id=?", new String[] { String.valueOf(id) })
                .build());
        return contentProviderOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // One insert carrying every column from getContentValues, including those BaseAsset adds.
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
    public boolean equals(@Nullable Object object) {
        if (this == object) return true;
        // The exact class is compared, so an instance of a subclass is never equal to a
        // DashboardWidgetAsset.
        if (object == null || DashboardWidgetAsset.class != object.getClass()) return false;
        DashboardWidgetAsset other = (DashboardWidgetAsset) object;
        // Equal only when id and all five own fields match; for example, two widgets with id 7
        // that differ only in question_id (3 vs 4) are not equal. iconAttachmentUrl is not
        // compared.
        return !(id != other.id
                || !Objects.equals(name, other.name)
                || navigation_group_id != other.navigation_group_id
                || !Objects.equals(widget_type, other.widget_type)
                || question_id != other.question_id
                || icon_attachment_id != other.icon_attachment_id);
    }

    @Override
    public ContentValues getContentValues() {
        // Starting from the BaseAsset values keeps its columns in the same row; the keys here must
        // match those the Cursor constructor reads.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    @Override
    public int hashCode() {
        // Hashes the same six values that equals compares, so equal widgets always produce equal
        // hash codes.
        return Objects.hash(id, name, navigation_group_id, widget_type, question_id, icon_attachment_id);
    }

    public void setIconAttachmentId(int iconAttachmentId) {
        this.icon_attachment_id = iconAttachmentId;
    }

    public void setIconAttachmentUrl(String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationGroupId(int navigationGroupId) {
        this.navigation_group_id = navigationGroupId;
    }

    public void setQuestionId(int questionId) {
        this.question_id = questionId;
    }

    public void setWidgetType(String widgetType) {
        this.widget_type = widgetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
    }

}
