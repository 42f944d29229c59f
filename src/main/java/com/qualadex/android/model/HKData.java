package com.qualadex.android.model;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

/**
 * The HumanKit (3D anatomy) content described by an attachment's content meta.
 */
public class HKData {

    @Nullable
    private final JsonElement mContentMeta;

    public HKData(@Nullable JsonElement contentMeta) {
        mContentMeta = contentMeta;
    }
}
