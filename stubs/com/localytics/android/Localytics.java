package com.localytics.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Localytics SDK, which no registry serves here: keeps what the app gives it
 * (profile attributes, custom dimensions, the customer's id, email and first name, and every tag
 * call with its arguments) so a run can read it back. Nothing is sent.
 */
public final class Localytics {
    private static final Map<String, String> sProfileAttributes = new HashMap<>();
    private static final Map<Integer, String> sCustomDimensions = new HashMap<>();
    private static final List<Tag> sTags = new ArrayList<>();
    private static String sCustomerId;
    private static String sCustomerEmail;
    private static String sCustomerFirstName;

    private Localytics() {
    }

    /** One tag call as the app made it: the method's name and its arguments, in order. */
    public static final class Tag {
        @NonNull
        public final String method;
        /** The arguments; attribute maps are copies taken at the call. */
        @NonNull
        public final List<Object> args;

        Tag(@NonNull String method, Object... args) {
            this.method = method;
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Map) {
                    args[i] = new HashMap<>((Map<?, ?>) args[i]);
                }
            }
            this.args = Arrays.asList(args);
        }

        @NonNull
        @Override
        public String toString() {
            return method + args;
        }
    }

    private static synchronized void tag(@NonNull String method, Object... args) {
        sTags.add(new Tag(method, args));
    }

    public static synchronized void setProfileAttribute(@NonNull String name, @Nullable String value) {
        sProfileAttributes.put(name, value);
    }

    public static synchronized void setCustomDimension(int dimension, @Nullable String value) {
        sCustomDimensions.put(dimension, value);
    }

    /**
     * @return the value last set for the dimension, or null when the app set none
     */
    @Nullable
    public static synchronized String getCustomDimension(int dimension) {
        return sCustomDimensions.get(dimension);
    }

    public static synchronized void setCustomerId(@Nullable String customerId) {
        sCustomerId = customerId;
    }

    public static synchronized void setCustomerEmail(@Nullable String email) {
        sCustomerEmail = email;
    }

    public static synchronized void setCustomerFirstName(@Nullable String firstName) {
        sCustomerFirstName = firstName;
    }

    public static void tagEvent(@NonNull String event) {
        tag("tagEvent", event);
    }

    public static void tagEvent(@NonNull String event, @Nullable Map<String, String> attributes) {
        tag("tagEvent", event, attributes);
    }

    public static void tagPurchased(@Nullable String itemName, @Nullable String itemId, @Nullable String itemType,
                                    long itemPrice, @Nullable Map<String, String> attributes) {
        tag("tagPurchased", itemName, itemId, itemType, itemPrice, attributes);
    }

    public static void tagCustomerLoggedIn(@Nullable Customer customer, @Nullable String methodName,
                                           @Nullable Map<String, String> attributes) {
        tag("tagCustomerLoggedIn", customer, methodName, attributes);
    }

    public static void tagCustomerRegistered(@Nullable Customer customer, @Nullable String methodName,
                                             @Nullable Map<String, String> attributes) {
        tag("tagCustomerRegistered", customer, methodName, attributes);
    }

    public static void tagCustomerLoggedOut(@Nullable Map<String, String> attributes) {
        tag("tagCustomerLoggedOut", attributes);
    }

    /** Every tag call so far, in order. */
    @NonNull
    public static synchronized List<Tag> getTags() {
        return new ArrayList<>(sTags);
    }

    @NonNull
    public static synchronized Map<String, String> getProfileAttributes() {
        return new HashMap<>(sProfileAttributes);
    }

    @Nullable
    public static synchronized String getCustomerId() {
        return sCustomerId;
    }

    @Nullable
    public static synchronized String getCustomerFirstName() {
        return sCustomerFirstName;
    }
}
