/*
 * Builds the PendingIntent for an action that carries its own Intent. The notification's bundle
 * and any remote-input results are first copied into that Intent. The class named by the Intent's
 * component then decides whether a service, activity or broadcast PendingIntent is made. A missing
 * component or an unloadable class leaves pendingIntent null, so the inherited send does nothing.
 */
package com.belmenia.sdk

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.RemoteInput

class CustomActionIntent(actionWrapper: CarnivalNotificationCategory.ActionWrapper, private val context: Context, val notificationBundle: NotificationBundle) : ActionIntent(actionWrapper, null) {
    /**
     * Evaluated during construction, after the superclass received null, so this override is the
     * value send uses.
     */
    override val pendingIntent: PendingIntent? = actionWrapper.intent?.let { intent ->
        createPendingIntent(intent)
    }

    override val tag: String
        get() = this::class.java.simpleName

    private fun populateIntent(intent: Intent) {
        // Mutates the caller's Intent in place, so the wrapper's Intent keeps these extras
        // afterwards.
        intent.putExtras(notificationBundle.getBundle())
        actionWrapper.remoteInput?.let { remoteInput ->
            notificationBundle.getRemoteInputBundle()?.let { remoteInputBundle ->
                RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, remoteInputBundle)
            }
        }
    }

    private fun createPendingIntent(intent: Intent): PendingIntent? {
        populateIntent(intent)

        intent.component?.className?.let {
            return try {
                // Different request codes keep the system from treating two PendingIntents built
                // on equal Intents as the same one.
                classIntent(Class.forName(it), notificationBundle.generateAndroidNotificationID(), intent)
            } catch(e: ClassNotFoundException) {
                Carnival.getLogger().e(tag, "Cannot build PendingIntent for Action \"${actionWrapper.title}\" in category \"${actionWrapper.category}\":\n${e.message}")
                null
            }
        }
        return null
    }

    private fun classIntent(clazz: Class<*>, requestId: Int, intent: Intent): PendingIntent {
        when {
            Service::class.java.isAssignableFrom(clazz) -> return PendingIntent.getService(context, requestId, intent, actionWrapper.flags)
            Activity::class.java.isAssignableFrom(clazz) -> return PendingIntent.getActivity(context, requestId, intent, actionWrapper.flags)
            BroadcastReceiver::class.java.isAssignableFrom(clazz) -> return PendingIntent.getBroadcast(context, requestId, intent, actionWrapper.flags)
            else -> throw IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class")
        }
    }
}
