/*
 * Builds the Intents and PendingIntents used when a notification, or one of its action buttons, is
 * tapped. Tap intents are broadcasts limited to the app's own package, carrying the notification
 * bundle plus a message ID and, when given, the parcelable Message. Request codes come from
 * NotificationBundle, so different notifications and actions get separate PendingIntents. Other
 * tap paths go through a NotificationTappedIntentBuilder made with Carnival's notification config,
 * or through MessageActivity. Every method is protected or public, so a subclass can replace any
 * step, such as blank() or getNotificationBundle().
 */
package com.belmenia.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Provides intents for the notification tapped workflow
 */
class IntentProvider {
    private static final String TAG = "IntentProvider";

    public IntentProvider() {}

    protected PendingIntent afterNotificationTapped(Context context, Bundle bundle) {
        // A new builder is made on each call, and the same bundle is passed on to build.
        return getAfterNotificationTappedBuilder(context, bundle).build(bundle);
    }

    protected Intent blank() {
        // Every Intent that createTappedIntent makes starts here, so overriding this method
        // changes the base Intent for both tap paths.
        return new Intent();
    }

    protected Intent createTappedIntent(Context context, @NonNull Bundle messageData,
                                        @NonNull String action,
                                        @Nullable String messageID, @Nullable Message message) {
        Intent intent = blank();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        // This changes the caller's bundle: it gains the message ID key, which may hold null,
        // before being copied into the extras.
        messageData.putString("com.belmenia.sdk.MESSAGE_ID", messageID);
        intent.putExtras(messageData);
        // When a Message is given, its own ID overwrites the payload ID copied in above, because
        // putExtra replaces the same key.
        if (message != null) {
            intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
            intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
        }
        return intent;
    }

    protected NotificationTappedIntentBuilder getAfterNotificationTappedBuilder(Context context, Bundle data) {
        // The context and data arguments are not used; each builder gets this provider and the
        // current shared notification config.
        return new NotificationTappedIntentBuilder(context, this, Carnival.getInstance().getNotificationConfig());
    }

    @VisibleForTesting
    protected NotificationBundle getNotificationBundle(@NonNull Bundle bundle) {
        return new NotificationBundle(bundle);
    }

    @Nullable
    protected Intent launchIntent(@NonNull Context context) {
        // Stays null if the package lookup fails or the package has no launch activity.
        Intent res = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
            res = packageManager.getLaunchIntentForPackage(packageName);
            if (res != null) {
                // With CLEAR_TOP and SINGLE_TOP, a running launch activity is brought forward and
                // the activities above it are cleared, instead of a new copy being stacked.
                res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Carnival.getLogger().e("Carnival", "Unable to get launch intent from Package Info");
        }
        return res;
    }

    protected PendingIntent linkIntent(Context context, Bundle data, String link) {
        return getAfterNotificationTappedBuilder(context, data).buildDeepLinkContentIntent(link, data);
    }

    protected Intent messageActivity(Context context, Bundle messageData, String openRetentionScheduleID) {
        return MessageActivity.intentForMessage(context, messageData, openRetentionScheduleID);
    }

    protected PendingIntent notificationActionTapped(Context context, @NonNull NotificationBundle notificationBundle,
                                                     String actionTitle, @Nullable Message message) {
        // Create the base intent for the notification action from the NotificationBundle
        Intent intent = createTappedIntent(context, notificationBundle.getBundle(),
                "com.belmenia.sdk.NOTIFICATION_ACTION_TAPPED",
                notificationBundle.getMessageIdFromPayload(), message);
        // The title tells the receiver which action button was tapped.
        intent.putExtra("action_title", actionTitle);
        // The request code comes from the action title, so each action of a notification gets its
        // own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one that already
        // matches.
        int actionID = notificationBundle.generateAndroidNotificationActionID(actionTitle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                actionID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    protected PendingIntent notificationTapped(Context context, @NonNull Bundle data, @Nullable Message message) {
        NotificationBundle notificationData = getNotificationBundle(data);

        Intent intent = createTappedIntent(
                context, data, "com.belmenia.sdk.NOTIFICATION_TAPPED",
                notificationData.getMessageIdFromPayload(),
                message);
        // The notification ID is the request code, so a second tap intent for the same
        // notification replaces the extras of the first.
        int actionID = notificationData.generateAndroidNotificationID();
        return PendingIntent.getBroadcast(
                context,
                actionID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


}
