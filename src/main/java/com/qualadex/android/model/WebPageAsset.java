package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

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
}
