/*
 * Carries a learning module between the server, the local database and parcels. Its five exposed
 * fields are read from a cursor and written to ContentValues. The featured image object and the
 * owned and completed flags are set by whoever loads the module and travel only in parcels. A
 * module read from the database therefore has a null featured image and both flags false until the
 * loader fills them in. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A learning module, made of module sections: its front page (title, description, additional
 * information and a featured image) and the page shown when it is completed.
 */
@Api(path = "learning_modules")
@AssetType(type = "LearningModule")
public class LearningModuleAsset extends BaseAsset {

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String additional_information_html;

    @Expose
    private String completion_page_html;

    /**
     * The attachment shown on the front page.
     */
    @Expose
    private int featured_image_id;

    /*
     * Loaded with the module, not stored: the featured image, whether the user owns the module and
     * whether the user has completed every section.
     */
    private AttachmentAsset featuredImage;

    private boolean owned;

    private boolean completed;

    public LearningModuleAsset() {
    }

    public LearningModuleAsset(@NonNull Cursor cursor) {
        super(cursor);
        // Each column is optional; a missing one leaves its field null or 0.
        int column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("description");
        if (column != -1) {
            description = cursor.getString(column);
        }
        column = cursor.getColumnIndex("additional_information_html");
        if (column != -1) {
            additional_information_html = cursor.getString(column);
        }
        column = cursor.getColumnIndex("completion_page_html");
        if (column != -1) {
            completion_page_html = cursor.getString(column);
        }
        column = cursor.getColumnIndex("featured_image_id");
        if (column != -1) {
            featured_image_id = cursor.getInt(column);
        }
    }

    protected LearningModuleAsset(@NonNull Parcel in) {
        // Reads in exactly the order writeToParcel writes: base fields, four strings, the image
        // id, the image, then the two flags as bytes.
        super(in);
        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        featured_image_id = in.readInt();
        // The attachment's class loader is needed to recreate it. A null featured image written by
        // writeToParcel comes back as null.
        featuredImage = in.readParcelable(AttachmentAsset.class.getClassLoader());
        // Any non-zero byte counts as true; writeToParcel only ever writes 1 or 0.
        owned = in.readByte() != 0;
        completed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel in) {
            return new LearningModuleAsset(in);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // There are no join rows, so insert and delete touch only the module's own row.
        return insertOperations();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return deleteOperations();
    }

    @Override
    public ContentValues getContentValues() {
        // Only the five exposed fields are stored; featuredImage, owned and completed never reach
        // the database.
        ContentValues values = super.getContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("featured_image_id", featured_image_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeInt(featured_image_id);
        // writeParcelable records the image's class along with its data, which readParcelable in
        // the constructor relies on; flags are passed through unchanged.
        dest.writeParcelable(featuredImage, flags);
        // Booleans are written as single bytes, 1 for true and 0 for false.
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    /**
     * This is only the id; getFeaturedImage returns null until setFeaturedImage has stored the
     * attachment itself.
     */
    public int getFeaturedImageId() {
        return featured_image_id;
    }

    @Nullable
    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(@Nullable AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    /**
     * Not stored, so it is false after a cursor load until setOwned is called.
     */
    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Like owned, it defaults to false when read from a cursor and is kept only in memory and in
     * parcels.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
