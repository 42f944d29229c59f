/*
 * Chooses how a tapped notification action is delivered. A foreground action with a link in the
 * notification's actions JSON gets a link intent. An action with its own Intent becomes a
 * CustomActionIntent, and anything else falls back to the provider's after-tap intent. actionState
 * decides foreground versus background from the class that the action's Intent targets.
 */
package com.belmenia.sdk

import android.app.Activity
import android.content.Context

import androidx.annotation.VisibleForTesting

internal class NotificationActionTappedIntentBuilder(private val context: Context, private val intentProvider: IntentProvider, private val notificationBundle: NotificationBundle, private val actionWrapper: CarnivalNotificationCategory.ActionWrapper) {
    /**
     * Looks up the category's object in the actions JSON, then the title's string within it; a
     * missing category object or title key yields null through the opt calls.
     */
    @VisibleForTesting
    fun actionLink(): String? = notificationBundle.getActions()?.optJSONObject(actionWrapper.category)?.optString(actionWrapper.title.toString(), null)

    // Actions without an intent, or whose intent targets an Activity, bring the app to the foreground.
    fun actionState(): NotificationActionState {
        actionWrapper.intent?.let { intent ->
            intent.component?.className?.let { className ->
                try {
                    val actionClass = Class.forName(className)
                    when {
                        Activity::class.java.isAssignableFrom(actionClass) -> return NotificationActionState.ACTION_STATE_FOREGROUND
                        else -> return NotificationActionState.ACTION_STATE_BACKGROUND
                    }
                } catch (cnfe: ClassNotFoundException) {
                    return NotificationActionState.ACTION_STATE_BACKGROUND
                }
            }
            // An Intent with no component also counts as background.
            return NotificationActionState.ACTION_STATE_BACKGROUND
        }
        return NotificationActionState.ACTION_STATE_FOREGROUND
    }

    fun build(): ActionIntent {
        val actionLink = actionLink()
        when {
            // A background action that has a link skips the link and falls through to the next
            // branch.
            actionState() == NotificationActionState.ACTION_STATE_FOREGROUND && actionLink != null ->
                return ActionIntent(actionWrapper, intentProvider.linkIntent(context, notificationBundle.getBundle(), actionLink))
            actionWrapper.intent != null ->
                return CustomActionIntent(actionWrapper, context, notificationBundle)
            else ->
                return ActionIntent(actionWrapper, intentProvider.afterNotificationTapped(context, notificationBundle.getBundle()))
        }
    }
}
