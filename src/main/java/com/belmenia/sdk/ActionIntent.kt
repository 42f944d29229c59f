/*
 * Holds a notification action with an optional PendingIntent and fires it, logging the action's
 * title and category instead of throwing if that PendingIntent was cancelled.
 */
package com.belmenia.sdk

import android.app.PendingIntent

open class ActionIntent(val actionWrapper: CarnivalNotificationCategory.ActionWrapper, open val pendingIntent: PendingIntent?) {
    open val tag: String
        get() = this.javaClass.simpleName

    fun send() {
        try {
            pendingIntent?.send()
        } catch(e: PendingIntent.CanceledException) {
            Carnival.getLogger().e(tag, "PendingIntent cancelled for Action \"${actionWrapper.title}\" in category \"${actionWrapper.category}\":\n${e.message}")
        }
    }
}
