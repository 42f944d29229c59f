/*
 * Returns the default value of each test variable and records every value it hands out under the
 * variable's name. The record lives in one static map that is shared by all threads and guarded by
 * the map's own lock. The Context parameters go unused here.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's A/B test variables. Each value the app reads is remembered by its variable's name, so
 * that the values the user was shown can be reported to the server. No test runs here (Apptimize
 * answers no variant), so every variable has its default: the app as it is without a test.
 */
public final class ApptimizeHelper {

    /**
     * Names mapped to String.valueOf of the value last returned; a second read of the same name
     * overwrites the first.
     */
    private static final Map<String, String> sValues = new HashMap<>();

    private ApptimizeHelper() {
    }

    /**
     * @return the test variables read so far, by name, with the values the user got.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        synchronized (sValues) {
            // Returns a copy taken under the lock, so the caller can iterate it while other
            // threads keep recording.
            return new HashMap<>(sValues);
        }
    }

    /**
     * @return whether category and progress lists show the simple filters; false by default.
     */
    public static boolean getShowSimpleFilters(@NonNull Context context) {
        return remember("show_simple_filters", false);
    }

    /**
     * @return the preferred purchase order id for the classification, by classification id; by
     * default the classification's own preferred order.
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context, @NonNull String classificationId, Integer defaultPurchaseOrderId) {
        Map<String, Integer> ids = new HashMap<>();
        // The name carries the classification id, so each classification is recorded separately:
        // id "7" is stored as "preferred_po_id_7". A null default is recorded as "null" and
        // returned as null.
        ids.put(classificationId, remember("preferred_po_id_" + classificationId, defaultPurchaseOrderId));
        return ids;
    }

    /**
     * @return the ids of the navigation items a test hides, a new list the caller may add to; by
     * default none.
     */
    @NonNull
    public static List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        // Both the recorded default and the returned list are fresh, so changes the caller makes
        // touch neither the record nor later calls; the record holds "[]".
        return new ArrayList<>(remember("hidden_navigation_item_ids", new ArrayList<Integer>()));
    }

    private static <T> T remember(@NonNull String name, T value) {
        synchronized (sValues) {
            // Values are stored as text: false becomes "false" and an empty list becomes "[]".
            sValues.put(name, String.valueOf(value));
        }
        return value;
    }
}
