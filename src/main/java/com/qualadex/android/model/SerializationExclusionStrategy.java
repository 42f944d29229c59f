/*
 * When this strategy is registered, Gson asks shouldSkipField about every field. Only the field
 * named authentication_token that UserAsset itself declares is skipped, and no whole class is ever
 * skipped.
 */
package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Keeps the user's session token out of the bodies of state uploads: it travels in the request's
 * Authorization header, and the user's JSON elsewhere (e.g. kept over an app reset) still holds it.
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes field) {
        return field.getDeclaringClass() == UserAsset.class && "authentication_token".equals(field.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
