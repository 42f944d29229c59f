/*
 * Carries a web page's title, markup and address between the API, the web pages table and the
 * screens. A cursor row fills whichever of the three columns the query selected, and
 * getContentValues adds them to the base asset's values for a write. Inserts and deletes go
 * through the base asset's operations. A copy made from a parcel holds only what the base asset
 * reads, so its name, content and url stay null.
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

import java.util.ArrayList;

/**
 * A web page of content.
 */
@Api(path = "web_pages")
@AssetType(type = "WebPage")
public class WebPageAsset extends BaseAsset {

    public WebPageAsset() {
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
        // These column names match the ones the cursor constructor reads, so a row written here
        // reads back into the same fields.
        values.put("name", name);
        values.put("content", content);
        values.put("url", url);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.WebPages.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id that a list of web pages hands on (a web page screen loads its content).
     */
    protected WebPageAsset(@NonNull Parcel in) {
        // Only the base asset's part is read here; name, content and url keep their null defaults
        // in the copy.
        super(in);
    }

    public static final Parcelable.Creator<WebPageAsset> CREATOR = new Parcelable.Creator<WebPageAsset>() {
        @Override
        public WebPageAsset createFromParcel(Parcel source) {
            return new WebPageAsset(source);
        }

        @Override
        public WebPageAsset[] newArray(int size) {
            return new WebPageAsset[size];
        }
    };

    /**
     * The page's title, its text (markup) and, for a page shown from the web, its address.
     */
    @Expose
    private String name;

    @Expose
    private String content;

    @Expose
    private String url;

    public WebPageAsset(@NonNull Cursor cursor) {
        super(cursor);
        // A column the query left out gives -1, and its field keeps null.
        int column = cursor.getColumnIndex("name");
        if (column != -1) {
            name = cursor.getString(column);
        }
        column = cursor.getColumnIndex("content");
        if (column != -1) {
            content = cursor.getString(column);
        }
        column = cursor.getColumnIndex("url");
        if (column != -1) {
            url = cursor.getString(column);
        }
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
