/*
 * Decides whether a tip of a named onboarding tour is shown and records the user's progress.
 * getTourConfig reads the on switch and the resource list from product variables on every call.
 * getLastSequenceNumber and updateUniqueKey keep the highest step shown in the default shared
 * preferences, under a key made of the tour and the user id. checkForTour combines these for the
 * active user, finds the first CustomBaseLayout in the activity's view tree and asks it to show
 * the tip, while trackEvent sends the analytics event for a shown step.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The onboarding tours: numbered tips (title, text, an optional action) shown over a screen by its
 * {@link CustomBaseLayout}, pointing at a tagged view. A tour is turned on by the product variable
 * "tour_&lt;name&gt;_enabled" (off when unset) and may be limited to some resources by
 * "tour_&lt;name&gt;_resource_ids" (ids separated by commas). Each user sees each step once: the
 * highest step shown is kept per tour and user (the unique key).
 */
public class TourHelper {

    /**
     * Told when the user dismisses a tip.
     */
    public interface TourInterface {
        void onDismiss();
    }

    /**
     * How a tour is set up for the app.
     */
    public static class TourConfig {
        @NonNull
        public final String tour;
        public final boolean enabled;
        /**
         * The resources (e.g. category ids) the tour is limited to; empty for all.
         */
        @NonNull
        public final String resourceIds;

        TourConfig(@NonNull String tour, boolean enabled, @NonNull String resourceIds) {
            this.tour = tour;
            this.enabled = enabled;
            this.resourceIds = resourceIds;
        }

        boolean includes(int resourceId) {
            // Spaces are removed and ids are compared as text: with "12, 7", resource 7 matches
            // the list [12, 7] while 17 does not.
            return TextUtils.isEmpty(resourceIds) || Arrays.asList(resourceIds.replace(" ", "").split(",")).contains(String.valueOf(resourceId));
        }
    }

    @NonNull
    public static TourConfig getTourConfig(@NonNull Context context, @NonNull String tour) {
        return new TourConfig(tour,
                AssetHelper.loadProductVar(context, "tour_" + tour + "_enabled", false),
                AssetHelper.loadProductVar(context, "tour_" + tour + "_resource_ids", ""));
    }

    @NonNull
    private static String getUniqueKey(@NonNull String tour, int userId) {
        // The user id in the key keeps the progress of several users on one device apart, e.g.
        // tour "home" and user 5 give prefs_tour_home_5.
        return "prefs_tour_" + tour + "_" + userId;
    }

    /**
     * @return the highest step of the tour the user has seen, 0 for none.
     */
    public static int getLastSequenceNumber(@NonNull Context context, @NonNull String tour, int userId) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(getUniqueKey(tour, userId), 0);
    }

    /**
     * Notes that the user has seen the step, so it is not shown again.
     */
    public static void updateUniqueKey(@NonNull Context context, @NonNull String tour, int userId, int sequenceNumber) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored step only ever rises: writing 2 after 3 leaves 3, so showing an earlier step
        // again never makes later steps show again.
        if (preferences.getInt(getUniqueKey(tour, userId), 0) < sequenceNumber) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // a read right after sees it.
            preferences.edit().putInt(getUniqueKey(tour, userId), sequenceNumber).apply();
        }
    }

    /**
     * @return whether the active user is to take the tour for the resource: the tour is on, covers
     * the resource and the user has not gone past its first step.
     */
    public static boolean isTourEnabled(@NonNull Context context, @NonNull String tour, int resourceId) {
        TourConfig tourConfig = getTourConfig(context, tour);
        boolean enabled = tourConfig.enabled && tourConfig.includes(resourceId)
                && getLastSequenceNumber(context, tour, UserHelper.getActiveUser(context)) < 2;
        Debug.v("tour: %s, resourceId: %d, enabled: %b", tour, resourceId, enabled);
        return enabled;
    }

    /**
     * Shows a step of a tour over the current screen when the tour is on and the active user has not
     * seen the step yet. Needs the screen's {@link CustomBaseLayout}; a screen without one shows
     * nothing.
     *
     * @param action         The item the tip's button opens, or null for no button.
     * @param targetView     The tag of the view the tip points at, or null to centre it.
     * @param disableTarget  true to leave out the pulse on the target.
     * @param sequenceNumber The step (from 1).
     */
    public static void checkForTour(@NonNull Context context, @NonNull String tour, @Nullable String title, @Nullable String text,
                                    @Nullable NavigationItemAsset action, @Nullable Object targetView, boolean disableTarget, int sequenceNumber) {
        TourConfig tourConfig = getTourConfig(context, tour);
        int userId = UserHelper.getActiveUser(context);
        // A step is skipped when the tour is off or the stored step has reached it: with 3 stored,
        // step 3 is skipped and step 4 is shown.
        if (!tourConfig.enabled || getLastSequenceNumber(context, tour, userId) >= sequenceNumber) {
            Debug.v("tour: %s, step %d not shown", tour, sequenceNumber);
            return;
        }
        Activity activity = Utils.getActivity(context);
        // The search starts at the decor view, so the layout is found wherever it sits in the
        // screen; a context that wraps no activity gets no layout and no tip.
        CustomBaseLayout layout = activity != null ? findCustomBaseLayout(activity.getWindow().getDecorView()) : null;
        Debug.v("tour: %s, step: %d, layout: %s", tour, sequenceNumber, layout);
        if (layout != null) {
            // The context gets dismissal callbacks only when it implements TourInterface itself;
            // otherwise the layout is given null.
            TourInterface listener = context instanceof TourInterface ? (TourInterface) context : null;
            layout.showUserOnboardingTip(context, listener, tourConfig, title, text, targetView, disableTarget, action, tour, userId, sequenceNumber);
        }
    }

    /**
     * Searches depth first, children in index order; the first CustomBaseLayout met wins, and a
     * view that is one is returned without looking inside it.
     */
    @Nullable
    private static CustomBaseLayout findCustomBaseLayout(@NonNull View view) {
        if (view instanceof CustomBaseLayout) {
            return (CustomBaseLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CustomBaseLayout layout = findCustomBaseLayout(group.getChildAt(i));
                if (layout != null) {
                    return layout;
                }
            }
        }
        return null;
    }

    /**
     * Reports that a step was shown, with its tour, step, title and text (and any extra values).
     */
    public static void trackEvent(@NonNull Context context, @NonNull String tour, @NonNull TourConfig tourConfig, int userId, int sequenceNumber,
                                  @Nullable String title, @Nullable String text, @Nullable Object... params) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_tour), tour);
        properties.put(context.getString(R.string.property_tour_step), String.valueOf(sequenceNumber));
        properties.put(context.getString(R.string.property_tour_title), title);
        properties.put(context.getString(R.string.property_tour_text), text);
        // Extra values are sent as one text such as "[a, 5]"; with none, the params property is
        // left out entirely.
        if (params != null && params.length > 0) {
            properties.put(context.getString(R.string.property_tour_params), Arrays.toString(params));
        }
        // The config and user id are only logged; the event carries just the properties built
        // above.
        Debug.v("tour: %s, enabled: %b, userId: %d, properties: %s", tour, tourConfig.enabled, userId, properties);
        Analytics.getInstance().trackEvent(R.string.event_viewed_tour_step, properties);
    }
}
