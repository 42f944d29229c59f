/*
 * Annotation retained at run time and allowed only on types, holding one sync endpoint's settings;
 * only path has no default.
 */
package com.qualadex.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the sync service endpoint of an asset or state class. The sync code reads it at run
 * time: the path is appended to the service's base URL (and names the per-user sync history row),
 * the params are "key=value" pairs joined by "&amp;", the limit is the page size (0 leaves paging
 * to the server) and deltas tells whether the endpoint sends changes since the last sync or the
 * full set each time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Api {
    String path();

    /**
     * Defaults to no extra params.
     */
    String params() default "";

    int limit() default 0;

    /**
     * Defaults to true, so an endpoint that sends its full set each time must set deltas = false.
     */
    boolean deltas() default true;
}
