package com.belmenia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.VisibleForTesting;
import androidx.core.app.RemoteInput;

/**
 * The `NotificationTappedReceiver` should handle tapping of Carnival Notifications and NotificationActions
 *
 * <p>The Carnival SDK expects a Manifest declaration ("com.belmenia.sdk.NOTIFICATION_TAPPED")
 * and ("com.belmenia.sdk.NOTIFICATION_ACTION_TAPPED")
 * and will ensure that a NotificationTapped is executed properly
 *
 * <p>The Carnival SDK will also ensure that the Bundles of tapped NotificationActions are combined with
 * the NotificationBundle associated with the source notification - using that the `onNotificationActionTapped`
 * will receive data in regards to the notification and action that was tapped.
 */
public class NotificationTappedReceiver extends BroadcastReceiver {

    protected static final String ACTION_TITLE = "action_title";

    private NotificationTappedManager manager;

    /**
     * The platform creates this receiver through the no-argument constructor, so the manager comes
     * from the Carnival instance.
     */
    public NotificationTappedReceiver(){
        manager = Carnival.getInstance().getNotificationTappedManager();
    }

    @VisibleForTesting
    protected NotificationTappedReceiver(NotificationTappedManager manager){
        this.manager = manager;
    }

    @VisibleForTesting
    NotificationBundle createNotificationBundle(Intent intent){
        return new NotificationBundle(intent.getExtras());
    }

    @VisibleForTesting
    Bundle getRemoteInputResults(Intent intent){
        return RemoteInput.getResultsFromIntent(intent);
    }

    @SuppressWarnings("WeakerAccess")
    protected void handleActionTapped(Context context, NotificationBundle notificationBundle){
        // Action taps without a notification id are ignored.
        if (notificationBundle.getNotificationId() == null){
            return;
        }
        CarnivalNotificationCategory carnivalNotificationCategory = Carnival.getInstance().getNotificationConfig().categories.get(notificationBundle.getCategory());
        if (carnivalNotificationCategory != null){
            for (CarnivalNotificationCategory.ActionWrapper actionWrapper : carnivalNotificationCategory.getActions()){
                // Every action in the category whose title matches is fired, so two actions with
                // the same title both run.
                if (actionWrapper.title.equals(notificationBundle.getBundle().getString(ACTION_TITLE))){ // the data is separated by key and Intent matching can be tricky here
                    manager.actionTapped(context, notificationBundle, actionWrapper);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationBundle notificationBundle = createNotificationBundle(intent);

        Bundle remoteInputResults = getRemoteInputResults(intent);

        // Results are only attached when the intent carries remote input, such as a typed reply.
        if (remoteInputResults != null){
            notificationBundle.setRemoteInputBundle(remoteInputResults);
        }

        // Any other action is ignored without a word.
        if ("com.belmenia.sdk.NOTIFICATION_TAPPED".equals(intent.getAction())){
            manager.tapped(context, notificationBundle);
        } else if ("com.belmenia.sdk.NOTIFICATION_ACTION_TAPPED".equals(intent.getAction())){
            handleActionTapped(context, notificationBundle);
        }
    }
}
