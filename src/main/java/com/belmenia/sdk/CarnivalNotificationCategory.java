package com.belmenia.sdk;

import android.content.Intent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.RemoteInput;

import java.util.LinkedHashSet;
import java.util.Set;

@Deprecated
public final class CarnivalNotificationCategory {
    /**
     * Describes a single action button. Equality and hash depend only on the title, so actions
     * with the same title are duplicates.
     */
    public class ActionWrapper {
        @DrawableRes
        public int icon;
        @NonNull
        public CharSequence title = "";
        @Nullable
        public Intent intent;
        @Nullable
        public RemoteInput remoteInput;
        @NotificationConfig.Flags
        public int flags;
        @NonNull
        public String category = "";

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (!(o instanceof ActionWrapper)) {
                return false;
            }

            ActionWrapper action = (ActionWrapper) o;
            // Titles are compared with CharSequence.equals, so a String and a SpannableString with
            // the same text are not equal.
            return title.equals(action.title);
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Example: for title "Yes", the hash is 770 plus "Yes".hashCode().
            hash = 110 * hash + title.hashCode();

            return hash;
        }
    }
    /**
     * String constant identifier for the accept/decline criteria
     */
    public static final String NOTIFICATION_ACTION_TITLE_ACCEPT = "Accept";

    /**
     * String constant identifier for the accept/decline criteria
     */
    public static final String NOTIFICATION_ACTION_TITLE_DECLINE = "Decline";

    /**
     * String constant identifier for the subscribe criteria
     */
    public static final String NOTIFICATION_ACTION_TITLE_SUBSCRIBE = "Subscribe";

    /**
     * String constant identifier for the Add To button
     */
    public static final String NOTIFICATION_ACTION_TITLE_ADD = "Add";

    /**
     * String constant identifier for the shop now button
     */
    public static final String NOTIFICATION_ACTION_TITLE_SHOP_NOW = "Shop Now";

    /**
     * String constant identifier for the view button
     */
    public static final String NOTIFICATION_ACTION_TITLE_VIEW = "View";

    /**
     * String constant identifier for the share button
     */
    public static final String NOTIFICATION_ACTION_TITLE_SHARE = "Share";

    /**
     * String constant identifier for the next step button
     */
    public static final String NOTIFICATION_ACTION_TITLE_NEXT_STEP = "Next Step";

    /**
     * String constant identifier for the yes button
     */
    public static final String NOTIFICATION_ACTION_TITLE_YES = "Yes";

    /**
     * String constant identifier for the no button
     */
    public static final String NOTIFICATION_ACTION_TITLE_NO = "No";

    /**
     * String constant identifier for the more information
     */
    public static final String NOTIFICATION_ACTION_TITLE_LEARN_MORE = "Learn More";

    /**
     * String constant identifier for the continue button
     */
    public static final String NOTIFICATION_ACTION_TITLE_CONTINUE = "Continue";

    /**
     * String constant identifier for the watch button
     */
    public static final String NOTIFICATION_ACTION_TITLE_WATCH = "Watch";

    /**
     * String constant identifier for the accept/decline category button for integration of accept and decline messages to handle scenarios like RSVP
     */
    public static final String NOTIFICATION_CATEGORY_ACCEPT_DECLINE = "st_cat_accept_decline";

    /**
     * String constant identifier for the add button category integration
     */
    public static final String NOTIFICATION_CATEGORY_ADD = "st_cat_add";

    /**
     * String constant identifier for the shop now category button integration
     */
    public static final String NOTIFICATION_CATEGORY_SHOP_NOW = "st_cat_shop_now";

    /**
     * String constant identifier for the view category button integration
     */
    public static final String NOTIFICATION_CATEGORY_VIEW = "st_cat_view";

    /**
     * String constant identifier for the share category button integration
     */
    public static final String NOTIFICATION_CATEGORY_SHARE = "st_cat_share";

    /**
     * String constant identifier for the next step category button integration
     */
    public static final String NOTIFICATION_CATEGORY_NEXT_STEP = "st_cat_next_step";

    /**
     * String constant identifier for the yes and no category button integration
     */
    public static final String NOTIFICATION_CATEGORY_YES_NO = "st_cat_yes_no";

    /**
     * String constant identifier for the learn more category button integration
     */
    public static final String NOTIFICATION_CATEGORY_LEARN_MORE = "st_cat_learn_more";

    /**
     * String constant identifier for the continue category button integration
     */
    public static final String NOTIFICATION_CATEGORY_CONTINUE = "st_cat_continue";

    /**
     * String constant identifier for the watch category button integration
     */
    public static final String NOTIFICATION_CATEGORY_WATCH = "st_cat_watch";

    /**
     * String constant identifier for the subscribe category button integration
     */
    public static final String NOTIFICATION_CATEGORY_SUBSCRIBE = "st_cat_subscribe";

    /**
     * The LinkedHashSet keeps actions in the order they are added and drops duplicate titles.
     */
    @NonNull
    @VisibleForTesting
    Set<ActionWrapper> actions;

    @NonNull
    private String name;

    public CarnivalNotificationCategory(@NonNull String name) {
        this.name = name;
        actions = new LinkedHashSet<>();
    }

    public CarnivalNotificationCategory addAction(
            @DrawableRes int icon,
            @NonNull CharSequence title,
            @Nullable Intent intent,
            @NotificationConfig.Flags int flags) {

        // Delegates to the full overload with no remote input.
        return addAction(icon, title, intent, null, flags);
    }

    @NonNull
    Set<ActionWrapper> getActions() {
        // Returns the live set, not a copy.
        return actions;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public CarnivalNotificationCategory addAction(
            @DrawableRes int icon,
            @NonNull CharSequence title,
            @Nullable Intent intent,
            @Nullable RemoteInput remoteInput,
            @NotificationConfig.Flags int flags) {

        ActionWrapper action = new ActionWrapper();
        // Each action records the name of its category.
        action.title = title; action.category = name; action.icon = icon; action.intent = intent;
        action.flags = flags; action.remoteInput = remoteInput;

        // When an action with the same title is already present, this call leaves the set
        // unchanged and the first action is kept.
        actions.add(action);
        return this;
    }
}
