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
     * @return the navigation items the user's test variant hides: the ids of the variable
     * "hidden_navigation_item_ids" (separated by commas; none by default). A new list each time.
     */
    @NonNull
    public static java.util.List<Integer> getHiddenNavigationItemsIds(@NonNull Context context) {
        String value = readVariable("hidden_navigation_item_ids", "");
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (String id : value.replace(" ", "").split(",")) {
            if (!id.isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id));
                } catch (NumberFormatException exception) {
                    Debug.v(exception);
                }
            }
        }
        return ids;
    }

    /**
     * @return the value of a test variable, remembered as read; no test runs here, so it is the
     * default.
     */
    @NonNull
    private static String readVariable(@NonNull String name, @NonNull String defaultValue) {
        synchronized (sValues) {
            sValues.put(name, defaultValue);
        }
        return defaultValue;
    }
}
