/*
 * Maps one category row between three forms: the content-provider table (ContentValues for
 * inserts, a Cursor for reads), an Android Parcel, and Gson JSON through the @Expose fields. Sync
 * code asks it for insert operations that write one row to the categories URI, or for delete
 * operations that remove the row by id together with the rows in five other tables that point to
 * it through category_id. The category-state fields and the categoryType, categoryState and
 * navDestination references are filled from a Cursor, a setter, a direct assignment or the copy
 * constructor. None of them is ever written by getContentValues or writeToParcel, so they do not
 * survive a database round trip or a Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "categories", params = "all=true", limit = 200)
@AssetType(type = "Category")
public class CategoryAsset extends BaseAsset {

    /**
     * Attached after loading through setCategoryType and held by reference, so a copy made by the
     * copy constructor shares the same object.
     */
    private CategoryTypeAsset categoryType = null;

    /**
     * Set only through setCategoryState or the copy constructor; like categoryType, it is shared
     * by reference with copies.
     */
    private CategoryState categoryState = null;

    @Expose
    private String name;

    @Expose
    private int number;

    @Expose
    private int parent_category_id;

    @Expose
    private int category_type_id;

    @Expose
    private boolean randomize_answers;

    @Expose
    private boolean scratchpad_enabled;

    @Expose
    private String large_image_url;

    @Expose
    private String small_image_url;

    @Expose
    private boolean published;

    /**
     * Read by the Cursor constructor only when a query joins in the category-state columns;
     * otherwise it stays 0. It is not part of getContentValues, so an insert never stores it.
     */
    public int category_state_status_id;

    public int category_state_number;

    public int category_state_longest_streak;

    /**
     * Kept only in memory: no cursor column, ContentValues key or Parcel entry carries it, and
     * only the copy constructor carries it over.
     */
    private String navDestination;

    /**
     * Table-qualified columns for a query that joins the categories table with itself under the
     * alias categories_child; the child row's id is renamed child_id so it does not clash with the
     * parent's id column. The Cursor constructor below reads no column named child_id.
     */
    public static final String[] PROJECTION_SUBCATEGORIES = {
            "categories.id",
            "categories.name",
            "categories.category_type_id",
            "categories.number",
            "categories.small_image_url",
            "categories_child.id AS child_id",
    };

    public CategoryAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Builds the delete operations in a fixed order, starting with the category row itself,
        // matched by id. Each URI passes through setUriAsCalledFromSyncAdapter before the
        // operation is built.
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri())
                )
                        .withSelection("id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        // The next five operations remove rows that reference this category by category_id, using
        // the same id value as the category row: flashcard states, category states, mnemonics, web
        // pages and purchase order links.
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                DatabaseContract.FlashcardStates.CONTENT_URI
                        )
                )
                        .withSelection("category_id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                DatabaseContract.CategoryStates.CONTENT_URI
                        )
                )
                        .withSelection("category_id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                DatabaseContract.CategoriesMnemonics.CONTENT_URI
                        )
                )
                        .withSelection("category_id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        cpo.add(
                ContentProviderOperation.newDelete(
                        DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                                DatabaseContract.CategoriesWebPages.CONTENT_URI
                        )
                )
                        .withSelection("category_id=?", new String[]{String.valueOf(id)})
                        .build()
        );
        cpo.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI))
                .withSelection("category_id=?", new String[]{String.valueOf(id)})
                .build()
        );
        return cpo;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> cpo = new ArrayList<>();
        // A single insert carrying every persisted column; the related tables cleared by the
        // delete operations receive no rows here.
        cpo.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build()
        );
        return cpo;
    }

    @Override
    public ContentValues getContentValues() {
        // Base-class values come first, then the category columns. Each key is the column name
        // that the Cursor constructor reads back, so renaming a key means renaming it there as
        // well.
        final ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("parent_category_id", parent_category_id);
        values.put("category_type_id", category_type_id);
        // SQLite stores these Boolean values as 1 or 0, which is why the Cursor constructor tests
        // getInt(...) == 1 when it reads them back.
        values.put("randomize_answers", randomize_answers);
        values.put("scratchpad_enabled", scratchpad_enabled);
        values.put("large_image_url", large_image_url);
        values.put("small_image_url", small_image_url);
        values.put("published", published);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Categories.CONTENT_URI;
    }

    public CategoryTypeAsset getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(CategoryTypeAsset categoryType) {
        this.categoryType = categoryType;
    }

    public CategoryState getCategoryState() {
        return categoryState;
    }

    public void setCategoryState(CategoryState categoryState) {
        this.categoryState = categoryState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getParentCategoryId() {
        return parent_category_id;
    }

    public void setParentCategoryId(int parentCategoryId) {
        this.parent_category_id = parentCategoryId;
    }

    public int getCategoryTypeId() {
        return category_type_id;
    }

    public void setCategoryTypeId(int categoryTypeId) {
        this.category_type_id = categoryTypeId;
    }

    public boolean getRandomizeAnswers() {
        return randomize_answers;
    }

    public void setRandomizeAnswers(boolean randomizeAnswers) {
        this.randomize_answers = randomizeAnswers;
    }

    public boolean isScratchpadEnabled() {
        return scratchpad_enabled;
    }

    public void setScratchpadEnabled(boolean scratchpadEnabled) {
        this.scratchpad_enabled = scratchpadEnabled;
    }

    public String getLargeImageUrl() {
        return large_image_url;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.large_image_url = largeImageUrl;
    }

    public String getSmallImageUrl() {
        return small_image_url;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.small_image_url = smallImageUrl;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getNavDestination() {
        return navDestination;
    }

    public void setNavDestination(String navDestination) {
        this.navDestination = navDestination;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base fields are written first, and the Parcel constructor must read in exactly this
        // order: base fields, name, then the scratchpad flag. Only these two category fields cross
        // a Parcel, so number, the ids, randomize_answers, the image URLs and published come back
        // as 0, false or null.
        super.writeToParcel(out, flags);

        out.writeString(name);
        // The flag is encoded as 1 or 0 and decoded by comparing with 1.
        out.writeInt(scratchpad_enabled ? 1 : 0);
    }

    /**
     * Android finds this creator through the static field named CREATOR when it rebuilds a
     * CategoryAsset from a Parcel.
     */
    public static final Parcelable.Creator<CategoryAsset> CREATOR = new Parcelable.Creator<CategoryAsset>() {
        @Override
        public CategoryAsset createFromParcel(Parcel in) {
            return new CategoryAsset(in);
        }

        @Override
        public CategoryAsset[] newArray(int size) {
            return new CategoryAsset[size];
        }
    };

    /**
     * Reads the base fields through super(in), then name and the flag, in the same order as
     * writeToParcel writes them.
     */
    public CategoryAsset(Parcel in) {
        super(in);

        name = in.readString();
        scratchpad_enabled = in.readInt() == 1;
    }

    // Cursor

    public CategoryAsset(@NonNull final Cursor cursor) {
        // Every column is optional: getColumnIndex returns -1 when the query did not select that
        // column, and the field then keeps its default. For example, a query that selects only
        // name and number leaves randomize_answers false, the image URLs null and the state fields
        // 0.
        super(cursor);

        int column;

        // Category
        column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }

        column = cursor.getColumnIndex("number");
        if (column != -1) {
            number = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("parent_category_id");
        if (column != -1) {
            parent_category_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("category_type_id");
        if (column != -1) {
            category_type_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("randomize_answers");
        if (column != -1) {
            // Only a stored 1 reads as true; any other value reads as false.
            randomize_answers = cursor.getInt(column) == 1;
        }

        column = cursor.getColumnIndex("scratchpad_enabled");
        if (column != -1) {
            scratchpad_enabled = cursor.getInt(column) == 1;
        }

        column = cursor.getColumnIndex("large_image_url");
        if (column != -1) {
            large_image_url = cursor.getString(column);
        }

        column = cursor.getColumnIndex("small_image_url");
        if (column != -1) {
            small_image_url = cursor.getString(column);
        }

        column = cursor.getColumnIndex("published");
        if (column != -1) {
            published = cursor.getInt(column) == 1;
        }

        // Category State
        column = cursor.getColumnIndex("category_state_status_id");
        // These columns appear only when a query joins in category state; plain category queries
        // leave all three fields at 0.
        if (column != -1) {
            category_state_status_id = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("category_state_number");
        if (column != -1) {
            category_state_number = cursor.getInt(column);
        }

        column = cursor.getColumnIndex("category_state_longest_streak");
        if (column != -1) {
            category_state_longest_streak = cursor.getInt(column);
        }
    }

    /**
     * Copies id and deleted from the base class, then every category and state field. The
     * categoryType, categoryState and navDestination references are assigned directly rather than
     * cloned.
     */
    public CategoryAsset(@NonNull final CategoryAsset category) {
        super();

        // BaseAsset
        this.id = category.id;

        // Category
        this.name = category.name;
        this.number = category.number;
        this.parent_category_id = category.parent_category_id;
        this.category_type_id = category.category_type_id;
        this.randomize_answers = category.randomize_answers;
        this.scratchpad_enabled = category.scratchpad_enabled;
        this.published = category.published;
        this.large_image_url = category.large_image_url;
        this.small_image_url = category.small_image_url;
        this.deleted = category.deleted;

        // Category State
        this.category_state_status_id = category.category_state_status_id;
        this.category_state_number = category.category_state_number;
        this.category_state_longest_streak = category.category_state_longest_streak;

        // Both objects are shared with the source category, so changes made through one instance's
        // related objects are visible through the other.
        this.categoryType = category.categoryType;
        this.categoryState = category.categoryState;
        this.navDestination = category.navDestination;
    }
}
