/*
 * Turns incoming Firebase data messages into system notifications. Each message is wrapped in a
 * NotificationBundle and passed to the registered listeners. A notification is then posted, unless
 * a silencer suppresses it. Deep-link messages bypass the silencer. Other messages also send a
 * local broadcast carrying their message ID. Listener, silencer and extender callbacks all run
 * while the current thread is locked in the LockingExecutorService, and the thread is unlocked in
 * a finally block. The config, NotificationManager and builder fields stay null unless injected
 * through the test setters. While null, they fall back to the Carnival config, the system service
 * and a new builder.
 */
package com.belmenia.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashSet;
import java.util.Set;

class NotificationReceivedManager {

    private Set<NotificationReceivedListener> listeners;
    private NotificationConfig notificationConfig;
    private NotificationManager notificationManager;
    private LockingExecutorService executorService;
    private NotificationCompat.Builder builder;

    private IntentProvider intentProvider;

    NotificationReceivedManager(IntentProvider intentProvider, LockingExecutorService executorService){
        this.intentProvider = intentProvider;
        this.executorService = executorService;
        listeners = new HashSet<>();
    }

    public void onMessageReceived(Context context, RemoteMessage message){
        // A null or empty data map drops the message entirely: no listener runs, nothing is posted
        // and nothing is broadcast.
        if (message != null && message.getData() != null && !message.getData().isEmpty()){
            CarnivalNotificationExtender notificationExtension = getCarnivalNotificationExtender();
            NotificationBundle notificationBundle = new NotificationBundle(message);
            // Listeners run before the silencer check, so they see every data message, including
            // ones that will be silenced.
            sendNotificationToListeners(context, notificationBundle.getBundle());

            // Deep-link notifications are published without consulting the silencer and never
            // trigger the message ID broadcast.
            if (notificationBundle.isDeepLinkNotification()){
                publishCarnivalMessage(context, notificationBundle, notificationExtension);
            } else {
                String message_id = notificationBundle.getMessageIdFromPayload();

                if (!isSilentNotification(context, notificationBundle.getBundle(), getNotificationConfig())) {
                    publishCarnivalMessage(context, notificationBundle, notificationExtension);
                }

                // The broadcast does not depend on the silencer result, so a silenced notification
                // still announces its message ID.
                if (message_id != null) {
                    Intent received = new Intent("com.belmenia.MessageIntent");
                    received.putExtra("com.belmenia.sdk.MESSAGE_ID", message_id);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(received);
                }
            }
        }
    }

    // Need to prevent duplicate addition of Listeners by using a Set
    public void addListener(NotificationReceivedListener listener){
        // The HashSet matches by equals/hashCode, so registering the same listener twice still
        // calls it only once per message.
        this.listeners.add(listener);
    }

    private void sendNotificationToListeners(Context context, @NonNull Bundle bundle){
        if (listeners.size() == 0){
            return;
        }
        // The lock is keyed by this thread's ID, and the finally block releases it even if a
        // listener throws.
        long threadId = Thread.currentThread().getId();
        try {
            executorService.lockThread(threadId);
            for (NotificationReceivedListener nrl : listeners){
                nrl.onNotificationReceived(context, bundle);
            }
        } finally {
            executorService.unlockThread(threadId);
        }
    }

    /**
     * Nothing is cached here: without an injected config, every call reads the Carnival
     * singleton's current config again.
     */
    protected @NonNull NotificationConfig getNotificationConfig(){
        if (notificationConfig == null){
            return Carnival.getInstance().getNotificationConfig();
        } else {
            return notificationConfig;
        }
    }

    private void publishCarnivalMessage(Context context, @NonNull NotificationBundle notificationBundle, CarnivalNotificationExtender notificationExtension){
        String alertMessage = notificationBundle.getAlert();
        String title = notificationBundle.getTitle();

        // Nothing is posted only when both alert and title are empty; either one alone is enough
        // to show a notification.
        if (TextUtils.isEmpty(alertMessage) && TextUtils.isEmpty(title)) {
            return;
        }

        // NotificationManager.notify replaces any notification already shown under the same ID.
        int notificationId = notificationBundle.generateAndroidNotificationID();
        Bundle bundle = notificationBundle.getBundle();

        NotificationCompat.Builder builder = getBuilder(context);
        builder.setExtras(bundle);

        // When any custom extender is registered, the SDK's own extender is not applied. Instead,
        // the content intent comes from the intent provider, and the custom extenders run
        // afterwards, so they can override it.
        if (getNotificationConfig().hasNotificationExtenders()){
            builder.setContentIntent(intentProvider.notificationTapped(context, bundle, null));
            applyCustomNotificationExtensions(builder);
        } else {
            builder.extend(notificationExtension);
        }

        NotificationManager notificationManager = getNotificationManager(context);

        // On API 26 and above, the default channel is registered on every post. Registering a
        // channel that already exists is allowed by the platform.
        if (isOreoOrLater()) {
            NotificationChannel channel = getNotificationConfig().getDefaultNotificationChannel();
            notificationManager.createNotificationChannel(channel);
            NotificationChannel channelCheck = notificationManager.getNotificationChannel(notificationBundle.getChannelId());
            // The default channel's ID is set only when the channel named in the payload does not
            // exist on the device.
            if (channelCheck == null) {
                builder.setChannelId(channel.getId());
            }
        }

        notificationManager.notify(notificationId, builder.build());
    }

    private NotificationManager getNotificationManager(Context context){
        // Without an injected manager, the system service is looked up on every call.
        return notificationManager == null ?
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : notificationManager;
    }

    private NotificationCompat.Builder getBuilder(Context context){
        // A fresh builder is created per notification unless one was injected, so state never
        // carries over between messages.
        return builder == null ? new NotificationCompat.Builder(context) : builder;
    }

    private CarnivalNotificationExtender getCarnivalNotificationExtender(){
        return new CarnivalNotificationExtender();
    }

    private boolean isSilentNotification(Context context, @NonNull Bundle bundle, NotificationConfig config){
        // Without a silencer, every notification is treated as not silent.
        if (config.silencer == null){
            return false;
        }

        long threadId = Thread.currentThread().getId();

        try {
            executorService.lockThread(threadId);
            // The value is returned from inside try, but the finally block still unlocks the
            // thread first.
            return config.silencer.isSilent(context, bundle);
        } finally {
            executorService.unlockThread(threadId);
        }
    }

    private void applyCustomNotificationExtensions(NotificationCompat.Builder builder){
        long threadId = Thread.currentThread().getId();
        try {
            executorService.lockThread(threadId);

            // Extenders come from a HashSet, so the order in which they are applied is
            // unspecified.
            for (NotificationCompat.Extender extender : getNotificationConfig().extenders){
                builder.extend(extender);
            }
        } finally {
            executorService.unlockThread(threadId);
        }
    }

    /**
     * Passing null restores the fallback to the Carnival singleton's config.
     */
    @VisibleForTesting
    protected void setNotificationConfig(@Nullable NotificationConfig config){
        this.notificationConfig = config;
    }

    @VisibleForTesting
    protected void setNotificationManager(NotificationManager manager){
        this.notificationManager = manager;
    }

    @VisibleForTesting
    protected void setBuilder(NotificationCompat.Builder builder){
        this.builder = builder;
    }

    public Boolean isOreoOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
