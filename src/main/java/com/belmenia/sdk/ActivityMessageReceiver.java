/*
 * Shows an in-app banner for a message announced by a broadcast, using whichever Activity was last
 * handed in through setActivity. onReceive does nothing unless in-app notifications are enabled.
 * It uses the Message carried in the intent, or else fetches it by ID on the SDK executor queue.
 * Display always moves onto the UI thread of the weakly held Activity, where an optional app
 * listener can veto it. Tapping the banner re-broadcasts the message locally so a stream screen
 * can open it.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

class ActivityMessageReceiver extends BroadcastReceiver {
    private final static String TAG = ActivityMessageReceiver.class.getSimpleName();
    /**
     * Starts as an empty reference, so broadcasts arriving before setActivity are silently
     * dropped; being weak, it never keeps a finished Activity alive.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    private void showInAppNotification(Message message) {
        // Resolved here and again in the runnable, because the Activity can be collected between
        // posting and running.
        Activity activity = this.activity.get();
        if (activity != null) {
            // Passes the reference object itself, so a later setActivity does not redirect an
            // already posted runnable.
            activity.runOnUiThread(new DisplayInAppNotificationRunnable(message, this.activity));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Carnival carnival = Carnival.getInstance();
        if(carnival.isInAppNotificationsEnabled()) {
            Message payload;
            String messageId;
            messageId = intent.getStringExtra("com.belmenia.sdk.MESSAGE_ID");
            payload = intent.getParcelableExtra("com.belmenia.sdk.PARCELABLE_MESSAGE");
            // A parcelled message needs no network call; only when it is absent is the ID extra
            // used to load it.
            if (payload != null) {
                showInAppNotification(payload);
            } else {
                // The callbacks may run off the UI thread, which is harmless because
                // showInAppNotification re-posts to the Activity's UI thread.
                RequestRunnable.GetMessageRunnable getMessageRunnable = new RequestRunnable.GetMessageRunnable(messageId,
                        new RequestRunnable.ResponseHandler<Message>() {
                            @Override
                            public void onSuccess(int statusCode, Message message) {
                                // Successfully loaded message
                                showInAppNotification(message);
                            }

                            // Failures are only logged; no banner appears and nothing is retried.
                            @Override
                            public void onFailure(int statusCode, Error error) {
                                // Failed to load message
                                Carnival.getLogger().w("Carnival", "Failed to load Message for In-App Notification: " + statusCode + ", " + error.getLocalizedMessage());
                            }
                        });
                // Runs asynchronously, so onReceive returns before the message is loaded.
                carnival.getExecutorQueue().submit(getMessageRunnable);
            }
        }
    }

    /**
     * Returns this so registration code can chain the call.
     */
    public ActivityMessageReceiver setActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        return this;
    }

    private class DisplayInAppNotificationRunnable implements Runnable {

        private Message message;
        private WeakReference<Activity> activityWeakReference;

        public DisplayInAppNotificationRunnable(Message message, WeakReference<Activity> activityWeakReference) {
            this.message = message;
            this.activityWeakReference = activityWeakReference;
        }

        /**
         * Cancels every notification this app has posted before building the banner, so a system
         * notification for the same message does not linger beside it.
         */
        private InAppNotification buildInAppForMessage(final Context context, Activity activity, final Message message) {
            // cancel any existing notifications
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            // build in-app
            return new InAppNotification.Builder(activity)
                    .setTitle(message.getTitle())
                    .setText(message.getText())
                    .setImageUrl(message.getImageURL())
                    .setOnShowListener(new InAppNotification.OnShowListener() {
                        @Override
                        public void onShow(InAppNotification inAppNotification) {
                            // The impression is recorded when the banner is actually shown, not
                            // when it is built.
                            Carnival.registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends both the message and its ID, so a receiver can skip reloading
                            // when the parcelable is present.
                            Intent intent = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                            intent.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", message);
                            intent.putExtra("com.belmenia.sdk.MESSAGE_ID", message.getMessageID());
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                            broadcastManager.sendBroadcast(intent);
                        }
                    })
                    .build();
        }

        @Override
        public void run() {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                boolean showInApp = true;
                // With no listener registered the banner is always shown; otherwise the listener's
                // answer decides.
                Carnival.OnInAppNotificationDisplayListener listener = Carnival.getInstance().getOnInAppNotificationDisplayListener();
                if (listener != null) {
                    showInApp = listener.shouldPresentInAppNotification(message);
                }

                if (showInApp) {
                    // build & show
                    buildInAppForMessage(activity.getApplicationContext(), activity, message).show();
                }
            }
        }
    }
}
