/*
 * Reads the HumanKit model stored in an attachment's content meta and keeps the last model found,
 * so restarting the loader hands back that model without reading it again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.Debug;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;

/**
 * Loads the HumanKit model of an attachment from its content meta; null when there is no
 * attachment or its meta names no module, which the viewer shows as an error.
 */
public class HKLoader extends AsyncTaskLoader<HKData> {

    @Nullable
    private final AttachmentAsset mAttachmentAsset;

    /**
     * The last model found; it stays null when no module is named, so the next start loads again.
     */
    private HKData mHKData;

    public HKLoader(@NonNull Context context, @Nullable AttachmentAsset attachmentAsset) {
        super(context);
        mAttachmentAsset = attachmentAsset;
    }

    @Override
    protected void onStartLoading() {
        // A cached model is delivered at once; with none, a load is forced.
        if (mHKData != null) {
            deliverResult(mHKData);
        } else {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public HKData loadInBackground() {
        Debug.v(mAttachmentAsset);
        if (mAttachmentAsset == null) {
            return null;
        }
        HKData hkData = mAttachmentAsset.getContentMetaAsHumankit();
        // A meta with an empty content id counts as no model and gives null.
        mHKData = TextUtils.isEmpty(hkData.getContentId()) ? null : hkData;
        return mHKData;
    }
}
