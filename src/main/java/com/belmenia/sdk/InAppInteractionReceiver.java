package com.belmenia.sdk;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Broadcast receiver used to capture actions performed on in-app messages.
 */
class InAppInteractionReceiver extends BroadcastReceiver {

    //Constants
    private static final String TAG = InAppInteractionReceiver.class.getSimpleName();


    /**
     * The reference is weak so this receiver never keeps a finished Activity alive. It starts
     * empty, so onReceive does nothing until setActivity supplies a live Activity.
     */
    private WeakReference<Activity> activity;

    public InAppInteractionReceiver() {
        activity = new WeakReference<Activity>(null);
    }

    /**
     * Attempt to launch a {@link Service}, {@link Activity} or {@link BroadcastReceiver} based on the associated
     * Message And NotificationConfig attached to received in-app notification interaction.
     *
     * @param context Context of current Receiver
     * @param extras  Bundle of data associated with current Intent
     */
    private void launchIntent(Context context, Bundle extras, NotificationConfig notificationConfig, Message message) {
        // Build an Intent either from the configured raw content Intent or the default included with the SDK.
        Intent intent;

        // The configured Intent is copied, so the extras added for each tap never accumulate on
        // notificationConfig.rawContentIntent.
        if (notificationConfig.rawContentIntent != null) {
            // Use the configured raw content Intent
            intent = new Intent(notificationConfig.rawContentIntent);
            intent.putExtras(extras);
        } else {
            // Fall back to the SDK's default message Intent.
            intent = MessageActivity.intentForMessage(context, extras, message);
        }

        // Attempt to resolve the class name of the explicit Component that will be launched in this Intent.
        Class<?> targetClass = null;
        // Only explicit Intents are launched. An Intent with no component, or one whose class
        // cannot be loaded, is dropped, in the second case after a log line.
        if (intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            try {
                targetClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                Carnival.getLogger().e(Global.LOG_TAG, "Failed to find class \"" + className + "\" while building Intent" +
                        " from In-App Notification interaction.");
            }
        }

        // Attempt to start the Service, Activity or BroadcastReceiver associated to this Intent from the above operations
        if (targetClass != null) {
            if (Service.class.isAssignableFrom(targetClass)) {
                context.startService(intent);
            } else if (Activity.class.isAssignableFrom(targetClass)) {
                context.startActivity(intent);
            } else if (BroadcastReceiver.class.isAssignableFrom(targetClass)) {
                context.sendBroadcast(intent);
            } else {
                // This exception propagates out of onReceive. The tap has already been tracked by
                // then.
                throw new IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class");
            }
        }
    }

    /**
     * Logs a session event recording a tap on the in-app message.
     *
     * @param message Message associated with the current context of this interaction.
     */
    private void trackInAppMessageTap(Message message) {
        SessionEvent event = new SessionEvent("2003");
        event.setMessageId(message.getMessageID());
        Carnival.getInstance().logEvent(event);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving before setActivity, or after the Activity has been collected, are
        // ignored, as are broadcasts without the parcelable message. Tracking runs before
        // launching, so the tap is logged even if launching throws.
        Activity parentActivity = activity.get();
        if (parentActivity != null) {
            Message parceable = intent.getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE");
            if (parceable != null) {
                trackInAppMessageTap(parceable);
                // The parent Activity, not the receiver's context, is used for launching, so
                // startActivity is called from an Activity context.
                launchIntent(parentActivity, intent.getExtras(), Carnival.getInstance().getNotificationConfig(), parceable);
            }
        }
    }

    /**
     * Set the Activity context that needs to be used by this Receiver to instantiate new Activities and resolve URIs.
     *
     * @param activity Parent activity calling register or unregister
     * @return InAppInteractionReceiver that is currently being updated
     */
    public InAppInteractionReceiver setActivity(Activity activity) {
        // Passing null detaches the receiver, and later broadcasts are then ignored.
        this.activity = new WeakReference<Activity>(activity);
        return this;
    }
}
