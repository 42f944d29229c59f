package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's A/B test variables. Each value the app reads is remembered by its variable's name, so
 * that the values the user was shown can be reported to the server.
 */
public final class ApptimizeHelper {

    private static final Map<String, String> sValues = new HashMap<>();

    private ApptimizeHelper() {
    }

    /**
     * @return the test variables read so far, by name, with the values the user got.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        synchronized (sValues) {
            return new HashMap<>(sValues);
        }
    }

    /**
     * The test variable that picks the filters of the question lists: simple ones (right, wrong)
     * or the rating colours (green, yellow, red). No test runs here, so every user gets its
     * default, the simple filters.
     *
     * @return whether to show the simple filters.
     */
    public static boolean getShowSimpleFilters(@NonNull Context context) {
        boolean showSimpleFilters = true;
        synchronized (sValues) {
            sValues.put("show_simple_filters", String.valueOf(showSimpleFilters));
        }
        return showSimpleFilters;
    }
}
