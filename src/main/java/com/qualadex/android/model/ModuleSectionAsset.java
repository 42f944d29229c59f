/*
 * Holds one module section record and moves it between three forms: a database row read from a
 * Cursor or written as ContentValues through content-provider insert and delete operations, a
 * Gson-mapped JSON object, and an Android Parcel. BaseAsset carries the shared fields, including
 * the id used for deletes, and every constructor and writer here calls super before handling this
 * class's own fields. The column names read from a Cursor are the same keys put into
 * ContentValues, so a row written here reads back into the same field values.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "module_sections")
public class ModuleSectionAsset extends BaseAsset {
    @Expose private String title;
    @Expose private String description;
    @Expose private String completion_page_html;
    @Expose private int learning_module_id;
    /**
     * The JSON key is order while the field and the database column are both sort_order, so
     * renaming this field leaves the JSON mapping intact but not the column name strings used
     * below.
     */
    @Expose @SerializedName("order") private int sort_order;
    @Expose private long created_at;
    @Expose private long updated_at;

    private ArrayList<AssetAssociation> sectionAssets = new ArrayList<>();

    public ModuleSectionAsset() {
        super();
    }

    /*
     *    CURSOR
     */
    public ModuleSectionAsset(Cursor cursor) {
        super(cursor);
        // Every column is optional: getColumnIndex returns -1 for a column missing from the
        // projection and the field keeps its default, so a cursor projecting only title and
        // sort_order yields a null description and a created_at of 0.
        int index = cursor.getColumnIndex("title");
        if (index != -1) {
            title = cursor.getString(index);
        }
        index = cursor.getColumnIndex("description");
        if (index != -1) {
            description = cursor.getString(index);
        }
        index = cursor.getColumnIndex("completion_page_html");
        if (index != -1) {
            completion_page_html = cursor.getString(index);
        }
        index = cursor.getColumnIndex("learning_module_id");
        if (index != -1) {
            learning_module_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            sort_order = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ModuleSections.CONTENT_URI;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Returns the single insert in the list form that ContentResolver.applyBatch takes; the
        // URI goes through setUriAsCalledFromSyncAdapter and the values include the base-class
        // columns from getContentValues.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withValues(getContentValues()).build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the inherited id, passed as a bound argument to the id column, so a record
        // with no matching row deletes nothing.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())).withSelection("id=?", new String[]{String.valueOf(id)}).build());
        return operations;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base-class values and adds this class's columns under the names the
        // Cursor constructor reads; a key renamed on one side and not the other stops that field
        // from round-tripping.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_id", learning_module_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    /*
     *    PARCELABLE
     */
    protected ModuleSectionAsset(Parcel in) {
        // The read order must match writeToParcel exactly: the base fields first, then three
        // strings, then two ints, then two longs. Any change to one side must be made on the other.
        super(in);
        title = in.readString();
        description = in.readString();
        completion_page_html = in.readString();
        learning_module_id = in.readInt();
        sort_order = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public boolean equals(final Object object) {
        final boolean equal;

        if (this == object) {
            equal = true;
        } else if ((object != null) && (ModuleSectionAsset.class == object.getClass()) && super.equals(object)) {
            final ModuleSectionAsset other = (ModuleSectionAsset) object;
            equal = (Objects.equals(this.title, other.title) &&
                    Objects.equals(this.description, other.description) &&
                    Objects.equals(this.completion_page_html, other.completion_page_html) &&
                    (this.learning_module_id == other.learning_module_id) &&
                    (this.sort_order == other.sort_order) &&
                    (this.created_at == other.created_at) &&
                    (this.updated_at == other.updated_at));
        } else {
            equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields equals compares, plus the base hash, so two objects that
        // compare equal also get the same hash.
        return Objects.hash(super.hashCode(), title, description, completion_page_html, learning_module_id, sort_order, created_at, updated_at);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(completion_page_html);
        dest.writeInt(learning_module_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Android looks this field up by the name CREATOR when unparcelling; createFromParcel hands
     * the parcel to the protected constructor, which reads in writeToParcel's order.
     */
    public static final Parcelable.Creator<ModuleSectionAsset> CREATOR = new Parcelable.Creator<ModuleSectionAsset>() {
        @Override
        public ModuleSectionAsset createFromParcel(Parcel in) {
            return new ModuleSectionAsset(in);
        }

        @Override
        public ModuleSectionAsset[] newArray(int size) {
            return new ModuleSectionAsset[size];
        }
    };

    /*
     *    GETTERS / SETTERS
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    public void setCompletionPageHtml(String completionPageHtml) {
        this.completion_page_html = completionPageHtml;
    }

    public int getLearningModuleId() {
        return learning_module_id;
    }

    public void setLearningModuleId(int learningModuleId) {
        this.learning_module_id = learningModuleId;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this object, and after
     * setSectionAssets(null) it returns null.
     */
    public ArrayList<AssetAssociation> getSectionAssets() {
        return sectionAssets;
    }

    public void setSectionAssets(ArrayList<AssetAssociation> sectionAssets) {
        this.sectionAssets = sectionAssets;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public void setSortOrder(int sortOrder) {
        this.sort_order = sortOrder;
    }
}
