package com.apptimize;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Apptimize SDK, which no registry serves here: keeps the user id, user
 * attributes and tracked events the app gives it, so a run can read them back. Nothing is sent
 * and no test variant is answered. Once disabled it keeps nothing more.
 */
public final class Apptimize {
    private static boolean sDisabled;
    private static String sCustomerUserId;
    private static final Map<String, String> sUserAttributes = new HashMap<>();
    private static final List<Map.Entry<String, Double>> sTracked = new ArrayList<>();

    private Apptimize() {
    }

    public static synchronized void setCustomerUserId(@Nullable String customerUserId) {
        if (!sDisabled) {
            sCustomerUserId = customerUserId;
        }
    }

    public static synchronized void setUserAttribute(@NonNull String name, @Nullable String value) {
        if (!sDisabled) {
            sUserAttributes.put(name, value);
        }
    }

    /**
     * Keeps an event with its value (a price in cents, for the app's purchases).
     */
    public static synchronized void track(@NonNull String eventName, double value) {
        if (!sDisabled) {
            sTracked.add(new AbstractMap.SimpleImmutableEntry<>(eventName, value));
        }
    }

    /**
     * Turns the SDK off for this run (the user opted out of A/B tests): later calls keep nothing.
     */
    public static synchronized void disable() {
        sDisabled = true;
    }

    @Nullable
    public static synchronized String getCustomerUserId() {
        return sCustomerUserId;
    }

    /** The tracked events in order, each as its name and value. */
    @NonNull
    public static synchronized List<Map.Entry<String, Double>> getTrackedEvents() {
        return new ArrayList<>(sTracked);
    }
}
