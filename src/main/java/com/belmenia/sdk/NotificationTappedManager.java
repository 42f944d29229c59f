/*
 * Dispatches notification and action taps. tapped() calls the notification listeners and then
 * sends the PendingIntent returned by the intent provider. actionTapped() builds an ActionIntent
 * and calls the action listeners with the builder's action state. It then sends the intent and
 * clears the notification unless the action carries a remote input. Both paths go through
 * callListeners, which holds the LockingExecutorService lock for the current thread while
 * listeners run. The two kinds of listener are kept in separate sets and chosen by ListenerType.
 */
package com.belmenia.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

class NotificationTappedManager {

    @VisibleForTesting
    enum ListenerType {
        Notification,
        NotificationAction
    }

    private IntentProvider intentProvider;
    private LockingExecutorService executorService;

    private Set<NotificationTappedListener> listeners;
    private Set<NotificationActionTappedListener> actionListeners;

    //region Initialisation

    NotificationTappedManager(IntentProvider intentProvider, LockingExecutorService executorService){
        this.intentProvider = intentProvider;
        this.listeners = new HashSet<>();
        this.actionListeners = new HashSet<>();
        this.executorService = executorService;
    }

    //endregion

    //region Intent Helpers

    @VisibleForTesting
    NotificationActionTappedIntentBuilder getIntentBuilder(Context context, IntentProvider intentProvider, NotificationBundle notificationBundle, CarnivalNotificationCategory.ActionWrapper actionWrapper){
        // Kept separate so tests can substitute the builder.
        return new NotificationActionTappedIntentBuilder(context, intentProvider, notificationBundle, actionWrapper);
    }

    //endregion

    //region Actions

    void addActionListener(NotificationActionTappedListener listener){
        // The HashSet ignores duplicate registrations.
        this.actionListeners.add(listener);
    }

    void actionTapped(Context context, NotificationBundle notificationBundle, CarnivalNotificationCategory.ActionWrapper actionWrapper){
        NotificationActionTappedIntentBuilder intentBuilder = getIntentBuilder(context, intentProvider, notificationBundle, actionWrapper);
        // The intent is built before listeners run, and listeners receive the builder's
        // actionState().
        ActionIntent intent = intentBuilder.build();

        callListeners(
                context,
                notificationBundle.getBundle(),
                actionWrapper,
                intentBuilder.actionState(),
                ListenerType.NotificationAction
        );

        // The intent is sent only after every action listener has returned.
        intent.send();

        // Actions with a remote input leave the notification showing. Other actions cancel it
        // using the ID regenerated from the bundle.
        if (actionWrapper.remoteInput == null) {
            clearNotification(context, notificationBundle.generateAndroidNotificationID());
        }
    }

    //endregion

    //region Notification tapping

    void addListener(NotificationTappedListener listener){
        listeners.add(listener);
    }

    void tapped(Context context, NotificationBundle notificationBundle){
        try {
            // Listeners run before the intent is sent. A CanceledException is only logged, but a
            // listener exception would prevent the send.
            callListeners(context, notificationBundle.getBundle(), null, null, ListenerType.Notification);
            intentProvider.afterNotificationTapped(context, notificationBundle.getBundle())
                    .send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(IntentProvider.class.getSimpleName(), "PendingIntent cancelled", e);
        }
    }

    //endregion

    //region General tapping

    // The bundle contains enough information for reporting since the data is reconstituted
    @VisibleForTesting
    void callListeners(Context context, Bundle bundle, CarnivalNotificationCategory.ActionWrapper actionWrapper, NotificationActionState actionState, ListenerType listenerType) {
        // A null bundle calls no listener and takes no lock.
        if (bundle == null) {
            return;
        }

        long threadId = Thread.currentThread().getId();

        try {
            executorService.lockThread(threadId);
            switch (listenerType) {
                case Notification:
                    for (NotificationTappedListener notificationTapped : listeners) {
                        notificationTapped.onNotificationTapped(context, bundle);
                    }
                    break;
                case NotificationAction:
                    // Action listeners are skipped when no action is given. The title is passed as
                    // a String via toString().
                    if (actionWrapper != null){
                        for (NotificationActionTappedListener actionTapped : actionListeners){
                            actionTapped.onNotificationActionTapped(context, bundle, actionWrapper.title.toString(), actionWrapper.category, actionState);
                        }
                    }
                    break;
            }
        } finally {
            executorService.unlockThread(threadId);
        }
    }

    @VisibleForTesting
    void clearNotification(Context context, int notificationId){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The notification is cancelled by ID when the service exists. The
            // ACTION_CLOSE_SYSTEM_DIALOGS broadcast then asks the system to close open system
            // dialogs such as the notification shade.
            notificationManager.cancel(notificationId);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    //endregion
}
