/*
 * Represents an image as a stored, parceled asset and also as something to display and to attach
 * to a flashcard's rationale. The URL is the only stored field beyond the base ones. Through
 * Imagery, display code can read or swap the URL and is told to try the saved copy first.
 * AssetAssociable's methods carry a button text and an order that exist only in memory while an
 * association is being shown.
 */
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
 * An image that content shows, by its URL; the sync fetches it ahead on Wi-Fi.
 */
@Api(path = "images")
public class ImageAsset extends BaseAsset implements Imagery, AssetAssociable {

    @Expose
    private String url;

    public ImageAsset() {
    }

    public ImageAsset(@NonNull Cursor cursor) {
        super(cursor);
        int column;
        // The URL is read only if the cursor has the column; otherwise it stays null.
        column = cursor.getColumnIndex("url");
        if (column != -1) {
            url = cursor.getString(column);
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
        values.put("url", url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then the URL; CREATOR below reads them back in this same order.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Images are fetched ahead by the sync, so the saved copy is tried first.
     */
    @Override
    public boolean isLoadFromStorage() {
        return true;
    }

    // Read with an asset association (a button on a flashcard's rationale), not stored.
    private String assetAssociationButtonText;

    private int assetAssociationOrder;

    @Override
    public int getAssetId() {
        // An image's asset id is simply its own id.
        return id;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        // An image has no context here, so this is always null.
        return null;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        assetAssociationButtonText = buttonText;
    }

    @Override
    public int getAssetAssociationOrder() {
        return assetAssociationOrder;
    }

    @Override
    public void setAssetAssociationOrder(int order) {
        assetAssociationOrder = order;
    }

    public static final android.os.Parcelable.Creator<ImageAsset> CREATOR = new android.os.Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel source) {
            // Reads id and the deleted flag straight into the base fields, then the URL, matching
            // the layout writeToParcel produces. The association button text and order are not in
            // the parcel, so they come back as null and 0.
            ImageAsset image = new ImageAsset();
            image.id = source.readInt();
            image.deleted = source.readByte() != 0;
            image.url = source.readString();
            return image;
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };
}
