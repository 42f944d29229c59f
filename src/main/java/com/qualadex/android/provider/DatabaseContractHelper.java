/*
 * Builds and reads the query-parameter flags that DatabaseProvider URIs carry. A caller marks a
 * URI by rebuilding it with one more parameter, and the reading methods take that parameter back
 * off the same URI. A missing flag reads as false or null, so a plain URI means an ordinary
 * caller, the active user and a query that is not distinct.
 */
package com.qualadex.android.provider;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Flags carried by {@link DatabaseProvider} URIs as query parameters, and the projection form of a
 * distinct query.
 */
public final class DatabaseContractHelper {

    /**
     * Marks a change made by the sync adapter; the provider notifies no observers for it.
     */
    private static final String PARAM_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /**
     * User whose rows a per-user URI reads or writes, in place of the active user.
     */
    private static final String PARAM_OVERRIDE_USER_ID = "override_user_id";

    /**
     * Asks for a SELECT DISTINCT.
     */
    private static final String PARAM_DISTINCT = "distinct";

    /**
     * Private so that this class, which holds only static helpers, cannot be instantiated.
     */
    private DatabaseContractHelper() {
    }

    @NonNull
    public static Uri setUriAsCalledFromSyncAdapter(@NonNull Uri uri) {
        // appendQueryParameter adds a parameter and never replaces one, so marking a URI twice
        // leaves the parameter in it twice.
        return uri.buildUpon().appendQueryParameter(PARAM_CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    public static boolean isUriCalledFromSyncAdapter(@NonNull Uri uri) {
        // getBooleanQueryParameter reads "false" or "0", in any case, as false and any other
        // present value as true; without the parameter the default false is returned.
        return uri.getBooleanQueryParameter(PARAM_CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * Makes the per-user URI act for the given user rather than the active one.
     */
    @NonNull
    public static Uri addOverrideUserId(@NonNull Uri uri, @NonNull String userId) {
        return uri.buildUpon().appendQueryParameter(PARAM_OVERRIDE_USER_ID, userId).build();
    }

    /**
     * @return the user id set with {@link #addOverrideUserId}, or null.
     */
    @Nullable
    public static String getOverrideUserId(@NonNull Uri uri) {
        // getQueryParameter returns the first value, so if overrides were added more than once,
        // the earliest one wins.
        return uri.getQueryParameter(PARAM_OVERRIDE_USER_ID);
    }

    public static boolean isQueryDistinct(@NonNull Uri uri) {
        return uri.getBooleanQueryParameter(PARAM_DISTINCT, false);
    }

    /**
     * Formats the first column of a projection so that the query returns distinct rows. The column
     * keeps its name in the result.
     */
    @NonNull
    public static String formatQueryDistinctParameter(@NonNull String column) {
        // For "name" this gives "DISTINCT name". SQLite applies DISTINCT to the whole select list,
        // so this must be the first column of the projection.
        return "DISTINCT " + column;
    }
}
