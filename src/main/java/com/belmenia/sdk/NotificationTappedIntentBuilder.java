/*
 * Builds the PendingIntent fired when a notification is tapped. build() takes the first option
 * that applies: a deep-link VIEW intent; the app's ContentIntentBuilder if it returns non-null;
 * the configured raw content intent; the message activity when a message ID exists; and finally
 * the launch intent. buildPendingIntent decides between an activity, service, broadcast or
 * back-stack PendingIntent based on the class named in the intent's component. The
 * TaskStackBuilder is created once in the constructor and shared by every back-stack call on this
 * instance.
 */
package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;

class NotificationTappedIntentBuilder {

    private Context context;

    private NotificationConfig notificationConfig;
    private IntentProvider intentProvider;

    private TaskStackBuilder taskStackBuilder;

    NotificationTappedIntentBuilder(Context context, IntentProvider intentProvider, NotificationConfig notificationConfig) {
        this.context = context;
        this.intentProvider = intentProvider;
        this.taskStackBuilder = TaskStackBuilder.create(context);
        this.notificationConfig = notificationConfig;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @NonNull
    private PendingIntent buildBackStackToMainActivity(@NonNull Context context, @Nullable final Intent destination, int requestCode, @NotificationConfig.Flags int flags) {
        // The launch intent goes in first when the provider returns one, and the destination goes
        // on top, so pressing Back from the destination lands on the launch activity.
        Intent main = intentProvider.launchIntent(context);
        if (main != null) {
            taskStackBuilder.addNextIntent(main);
        }
        return taskStackBuilder .addNextIntent(destination)
                .getPendingIntent(requestCode, flags);
    }

    private PendingIntent buildConfiguredContentIntent(@NonNull NotificationConfig config, @NonNull Bundle bundle, String message_id) {
        // The message ID is copied into the bundle only when it is non-empty.
        if (!TextUtils.isEmpty(message_id)) {
            bundle.putString("com.belmenia.sdk.MESSAGE_ID", message_id);
        }

        Intent rawIntent = config.rawContentIntent;

        // Returns null when no raw content intent is configured.
        if (rawIntent != null) {
            return buildPendingIntent(context, rawIntent, bundle);
        } else {
            return null;
        }
    }

    private PendingIntent buildDefaultContentIntent(@NonNull Bundle bundle) {
        Intent main = intentProvider.launchIntent(context);
        // Returns null when the app has no launch intent.
        if (main != null) {
            main.putExtras(bundle);
            return buildPendingIntent(context, main, bundle);
        }

        return null;
    }

    private PendingIntent buildMessageContentIntent(@NonNull Bundle bundle, @NonNull String message_id) {
        bundle.putString("com.belmenia.sdk.MESSAGE_ID", message_id);
        Intent intent = intentProvider.messageActivity(context, bundle, message_id);
        // Request code 0 with FLAG_UPDATE_CURRENT means that a matching existing PendingIntent has
        // its extras replaced instead of being duplicated.
        return buildBackStackToMainActivity(context, intent, 0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    private PendingIntent buildPendingIntent(@NonNull Context context, @NonNull Intent mainIntent, @Nullable Bundle bundle) throws IllegalArgumentException {
        Intent rawIntent = mainIntent;
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one.
        rawIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The mask keeps the low 28 bits, so the code is never negative. For example, millis
        // 0x180000005 casts to int 0x80000005, which is negative, and masking it yields 5.
        int defaultRequestCode = (int) System.currentTimeMillis() & 0xfffffff;
        // These extras are the ones stored by setDefaultContentIntent. Intents without them
        // default to FLAG_UPDATE_CURRENT and the time-based code.
        int flags = rawIntent.getIntExtra(NotificationConfig.EXTRA_KEY_FLAGS, PendingIntent.FLAG_UPDATE_CURRENT);
        int request = rawIntent.getIntExtra(NotificationConfig.EXTRA_KEY_REQUEST_CODE, defaultRequestCode);

        // The payload is merged only after flags and request code have been read, so payload keys
        // cannot change them.
        rawIntent.putExtras(bundle);

        Class<?> targetClass = null;

        PendingIntent intentToReturn = null;
        // An intent without an explicit component skips the lookup and the type checks, and this
        // method returns null.
        if (rawIntent.getComponent() != null) {
            try {
                targetClass = Class.forName(rawIntent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                String errorClass = rawIntent.getComponent().getClassName();

                // Fall back to the app's launcher activity when the target class is missing
                Intent launchIntent = intentProvider.launchIntent(context);
                // The launch-activity fallback reuses the request code and flags. targetClass
                // stays null, so the type checks below are skipped.
                intentToReturn = PendingIntent.getActivity(context, request, launchIntent, flags);

                String error = "Failed to find class \"" + errorClass + "\" while building Notification PendingIntent, " +
                        "reverting to Application's Launcher Activity: " + launchIntent;
                Carnival.getLogger().e("Carnival", error);
            }
        }

        if (targetClass != null) {
            // The MessageActivity test is ordered before the general Activity test, so
            // MessageActivity classes get a back stack instead of a plain activity PendingIntent.
            if (MessageActivity.class.isAssignableFrom(targetClass)) {
                intentToReturn = buildBackStackToMainActivity(context, rawIntent, request, flags);
            } else if (Service.class.isAssignableFrom(targetClass)) {
                intentToReturn = PendingIntent.getService(context, request, rawIntent, flags);
            } else if (Activity.class.isAssignableFrom(targetClass)) {
                intentToReturn = PendingIntent.getActivity(context, request, rawIntent, flags);
            } else if (BroadcastReceiver.class.isAssignableFrom(targetClass)) {
                intentToReturn = PendingIntent.getBroadcast(context, request, rawIntent, flags);
            } else {
                // The exception is not caught here and propagates out through build().
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }

        return intentToReturn;
    }

    private PendingIntent buildWithContentIntentBuilder(NotificationConfig config, Bundle notification) {
        ContentIntentBuilder builder = config.contentIntentBuilder;
        // A missing builder and a builder returning null both give null, which makes build() move
        // on to the next option.
        return builder == null ? null : builder.build(context, notification);
    }

    protected TaskStackBuilder getTaskStackBuilder() {
        return taskStackBuilder;
    }

    public PendingIntent build(Bundle notification) {
        NotificationBundle notificationBundle = new NotificationBundle(notification);
        String message_id = notification.getString("com.belmenia.sdk.MESSAGE_ID");
        PendingIntent intent;

        if (notificationBundle.isDeepLinkNotification()){
            return buildDeepLinkContentIntent(notificationBundle.getDeepLink(), notificationBundle.getBundle());
        } else if ((intent = buildWithContentIntentBuilder(notificationConfig, notification)) != null) {
            return intent;
        } else if (notificationConfig.rawContentIntent != null) {
            return buildConfiguredContentIntent(notificationConfig, notification, message_id);
        } else if (!TextUtils.isEmpty(message_id) && !"null".equals(message_id)) {
            return buildMessageContentIntent(notification, message_id);
        } else {
            return buildDefaultContentIntent(notification);
        }
    }

    PendingIntent buildDeepLinkContentIntent(String deepLink, Bundle bundle){
        // The deep link becomes the intent's data on an ACTION_VIEW intent, carrying the payload
        // as extras, and is placed above the launch activity.
        Intent intent = intentProvider.blank();
        intent.putExtras(bundle);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deepLink));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return buildBackStackToMainActivity(context, intent, 0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
