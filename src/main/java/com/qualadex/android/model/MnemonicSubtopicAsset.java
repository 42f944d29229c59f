/*
 * Stores one subtopic row that points to its mnemonic by mnemonic_id. Insert and delete touch only
 * that row, and parcels carry the base fields plus the id.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;

/**
 * A subtopic of a mnemonic.
 */
@Api(path = "mnemonic_subtopics")
public class MnemonicSubtopicAsset extends BaseAsset {

    @Expose
    private int mnemonic_id;

    public MnemonicSubtopicAsset() {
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
        // mnemonic_id is the only field added to the base values; if it was never set, it is
        // stored as 0.
        values.put("mnemonic_id", mnemonic_id);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.MnemonicSubtopics.CONTENT_URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then mnemonic_id, which is the order a reader must follow.
        super.writeToParcel(dest, flags);
        dest.writeInt(mnemonic_id);
    }
}
