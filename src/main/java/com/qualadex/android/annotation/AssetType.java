/*
 * Runtime annotation on types that carries the server's asset type name; the name has no default,
 * so every use must give one.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The server's type name of an asset, as asset_type columns of product and asset associations name
 * it (e.g. "Attachment", "Grouping", "V3Flashcard").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AssetType {
    String type();
}
