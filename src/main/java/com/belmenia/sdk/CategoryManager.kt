/*
 * Registers a fixed set of notification categories with a NotificationConfig. Each category has a
 * string ID and holds one or two labeled actions. Two-button categories pair an affirmative action
 * using launchIntent with a negative one using clearIntent. Single-button categories use only
 * launchIntent.
 */
package com.belmenia.sdk

import android.app.PendingIntent
import android.content.Intent

import com.belmenia.R

internal class CategoryManager() {
    /**
     * Starts null and is passed as-is to every affirmative action, so those actions get whatever
     * value it holds when setupDefaultCategories runs.
     */
    private var launchIntent: Intent? = null

    /**
     * An Intent with no component. Should an action carry it,
     * CustomActionIntent.createPendingIntent builds no PendingIntent for it, and
     * NotificationActionTappedIntentBuilder.actionState reports background.
     */
    private val clearIntent = Intent()

    /**
     * Each call adds all eleven categories again. Calling it twice hands the config duplicates,
     * and what happens then is up to addCategory.
     */
    fun setupDefaultCategories(notificationConfig: NotificationConfig) {
        // Every action below uses the same drawable resource and FLAG_UPDATE_CURRENT; only the
        // label and the intent differ.
        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_yes_no")
                .addAction(R.drawable.carnival_bg_notification, "Yes", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.carnival_bg_notification, "No", clearIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_accept_decline")
                .addAction(R.drawable.carnival_bg_notification, "Accept", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.carnival_bg_notification, "Decline", clearIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_learn_more")
                .addAction(R.drawable.carnival_bg_notification, "Learn More", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_next_step")
                .addAction(R.drawable.carnival_bg_notification, "Next Step", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_view")
                .addAction(R.drawable.carnival_bg_notification, "View", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_shop_now")
                .addAction(R.drawable.carnival_bg_notification, "Shop Now", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_add")
                .addAction(R.drawable.carnival_bg_notification, "Add", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_watch")
                .addAction(R.drawable.carnival_bg_notification, "Watch", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_subscribe")
                .addAction(R.drawable.carnival_bg_notification, "Subscribe", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_share")
                .addAction(R.drawable.carnival_bg_notification, "Share", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        notificationConfig.addCategory(CarnivalNotificationCategory("st_cat_continue")
                .addAction(R.drawable.carnival_bg_notification, "Continue", launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
