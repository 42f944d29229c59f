package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's facade, which the app knows as SailthruMobile. {@link #startEngine(Context, String)}
 * starts the engine: it keeps the application context and the app key, makes the request queue,
 * the notification config with the default categories, the managers of received and tapped
 * notifications and the session tracker, and registers the device with the server. There is one
 * engine per process: the Carnival of getInstance() and every Carnival the app makes with new
 * work on it.
 */
public final class Carnival {

    private static final Carnival sInstance = new Carnival();

    /**
     * Writes to the platform log.
     */
    private static final Logger sLogger = new Logger() {
        public int e(String tag, String msg) { return Log.e(tag, msg); }

        public int i(String tag, String msg) { return Log.i(tag, msg); }

        public int d(String tag, String msg) { return Log.d(tag, msg); }

        public int v(String tag, String msg) { return Log.v(tag, msg); }

        public int w(String tag, String msg) { return Log.w(tag, msg); }
    };

    private static Context sApplicationContext;
    private static String sAppKey;
    private static boolean sStarted;
    private static LockingExecutorService sExecutorQueue;
    private static NotificationConfig sNotificationConfig;
    private static SessionTracker sSessionTracker;
    private static NotificationReceivedManager sNotificationReceivedManager;
    private static NotificationTappedManager sNotificationTappedManager;
    private static InAppReceivers sInAppReceivers;

    /**
     * Messages by id, as the stream, the notifications and MessageActivity fetched them.
     */
    private static final Map<String, Message> sMessageCache = Collections.synchronizedMap(new HashMap<String, Message>());

    public Carnival() {
    }

    static Carnival getInstance() {
        return sInstance;
    }

    static Logger getLogger() {
        return sLogger;
    }

    /**
     * Starts the engine for the app key (the first 12 characters are its public part) and
     * registers the device, or finds it again by its stored id. Called from the Application's
     * onCreate, before any activity starts, so the session tracker sees every activity.
     */
    public static synchronized void startEngine(@NonNull Context context, @NonNull String appKey) {
        stopEngine();
        sApplicationContext = context.getApplicationContext();
        sAppKey = appKey;
        PreferenceStore.setContext(sApplicationContext);
        sExecutorQueue = new LockingExecutorService();
        sNotificationConfig = new NotificationConfig();
        new CategoryManager().setupDefaultCategories(sNotificationConfig);

        IntentProvider intentProvider = new IntentProvider();
        sNotificationReceivedManager = new NotificationReceivedManager(intentProvider, sExecutorQueue);
        sNotificationTappedManager = new NotificationTappedManager(intentProvider, sExecutorQueue);
        sInAppReceivers = new InAppReceivers();
        sSessionTracker = new SessionTracker(sApplicationContext, sExecutorQueue).setLifecycleCallback(sInAppReceivers);
        sNotificationTappedManager.addListener(sSessionTracker);
        sNotificationTappedManager.addActionListener(sSessionTracker);
        ((Application) sApplicationContext).registerActivityLifecycleCallbacks(sSessionTracker);
        sStarted = true;

        sExecutorQueue.submit(new RequestRunnable.UpdateDeviceRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device device) {
                sLogger.d(Global.LOG_TAG, "Device Registered with Carnival: " + device.getDeviceId());
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                sLogger.e(Global.LOG_TAG, "Carnival Registration Error " + error.getMessage());
            }
        }));
    }

    /**
     * Stops the engine, as a change of the base URL does: the queue drops its requests, activities
     * are no longer tracked, and the cached device, API client and messages are forgotten, so the
     * next start registers with the new server. Does nothing when the engine is not running.
     */
    static synchronized void stopEngine() {
        if (!sStarted) {
            return;
        }
        sStarted = false;
        ((Application) sApplicationContext).unregisterActivityLifecycleCallbacks(sSessionTracker);
        sInAppReceivers.unregister(sApplicationContext);
        sExecutorQueue.shutdownNow();
        Device.clearCache();
        RequestRunnable.setApiClient(null);
        sMessageCache.clear();
    }

    boolean isStarted() {
        return sStarted;
    }

    String getAppKey() {
        return sAppKey;
    }

    @Nullable
    Context getApplicationContext() {
        return sApplicationContext;
    }

    RunnableExecutor getExecutorQueue() {
        return sExecutorQueue;
    }

    NotificationConfig getNotificationConfig() {
        return sNotificationConfig;
    }

    SessionTracker getSessionTracker() {
        return sSessionTracker;
    }

    NotificationTappedManager getNotificationTappedManager() {
        return sNotificationTappedManager;
    }

    /**
     * Nothing turns geo IP tracking off by default, so a new device starts with it on.
     */
    boolean isGeoIPTrackingDefaultEnabled() {
        return true;
    }

    /**
     * Nothing turns in-app notifications off, so they are always shown.
     */
    boolean isInAppNotificationsEnabled() {
        return true;
    }

    /**
     * No caller sets a display listener, so every in-app notification is presented.
     */
    @Nullable
    OnInAppNotificationDisplayListener getOnInAppNotificationDisplayListener() {
        return null;
    }

    void putCachedMessage(Message message) {
        sMessageCache.put(message.getMessageID(), message);
    }

    @Nullable
    Message getCachedMessage(@Nullable String messageId) {
        return sMessageCache.get(messageId);
    }

    void clearMessageCache() {
        sMessageCache.clear();
    }

    /**
     * Sends a new FCM token, when it differs from the device's one.
     */
    static void setDeviceToken(String token) {
        sExecutorQueue.submit(new RequestRunnable.RefreshFcmTokenRunnable(token));
    }

    /**
     * Shows a received push as a notification, unless it is silenced, and announces its message.
     */
    static void handleNotification(RemoteMessage message) {
        sNotificationReceivedManager.onMessageReceived(sApplicationContext, message);
    }

    /**
     * Records that the message was seen in the given place, as a session event with the
     * impression's code; it reaches the server with the next post of the session's events.
     */
    public static void registerMessageImpression(@NonNull CarnivalImpressionType type, @NonNull Message message) {
        SessionEvent event = new SessionEvent(String.valueOf(type.getCode()));
        event.setMessageId(message.getMessageID());
        sInstance.logEvent(event);
    }

    /**
     * Marks the message read on the server; once it agrees, the message reads as read here too.
     */
    public static void setMessageRead(@NonNull final Message message, @Nullable final CarnivalHandler<Void> handler) {
        sExecutorQueue.submit(new RequestRunnable.PostMessagesMarkAsReadRunnable(Collections.singletonList(message), new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void responseBody) {
                message.setRead(true);
                if (handler != null) {
                    handler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        }));
    }

    /**
     * Downloads the device's message stream, newest state of read and unread, and caches its
     * messages so MessageActivity finds them by id.
     */
    public void getMessages(@NonNull final CarnivalHandler<List<Message>> handler) {
        sExecutorQueue.submit(new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
            @Override
            public void onSuccess(int statusCode, List<Message> messages) {
                for (Message message : messages) {
                    putCachedMessage(message);
                }
                handler.onSuccess(messages);
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                handler.onFailure(error);
            }
        }));
    }

    public void setUserId(@Nullable String userId, @Nullable CarnivalHandler<Void> handler) {
        sExecutorQueue.submit(new RequestRunnable.PutUserIdRunnable(userId, Carnival.<Void>forward(handler)));
    }

    public void setUserEmail(@Nullable String userEmail, @Nullable CarnivalHandler<Void> handler) {
        sExecutorQueue.submit(new RequestRunnable.PutUserEmailRunnable(userEmail, Carnival.<Void>forward(handler)));
    }

    /**
     * Sends the attributes; by the map's merge rule they join the device's attributes or replace
     * them.
     */
    public void setAttributes(@NonNull AttributeMap attributes, @Nullable CarnivalHandler<Void> handler) {
        sExecutorQueue.submit(new RequestRunnable.PutAttributeMapOnDeviceRunnable(attributes, Carnival.<Device>forward(handler)));
    }

    /**
     * Logs a custom event of the app; it is stored and sent with the session's next post of events,
     * and stays stored for the post after it when the server fails.
     */
    public void logEvent(@NonNull String name) {
        logEvent(new CustomEvent(name, EventSource.SOURCE_CARNIVAL));
    }

    /**
     * Logs a custom event that another analytics service (the source) also tracks.
     */
    public void logEvent(@NonNull EventSource source, @NonNull String name) {
        logEvent(new CustomEvent(name, source));
    }

    void logEvent(Event event) {
        sSessionTracker.saveEvent(event);
    }

    /**
     * Passes a request's outcome, without its result, to the caller's handler, if any.
     */
    private static <T> RequestRunnable.ResponseHandler<T> forward(@Nullable final CarnivalHandler<Void> handler) {
        return new RequestRunnable.ResponseHandler<T>() {
            @Override
            public void onSuccess(int statusCode, T responseBody) {
                if (handler != null) {
                    handler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (handler != null) {
                    handler.onFailure(error);
                }
            }
        };
    }

    /**
     * Told of the outcome of a request, on the SDK's request thread.
     */
    public interface CarnivalHandler<T> {
        void onSuccess(T value);

        void onFailure(Error error);
    }

    /**
     * Told of the outcome of a track request.
     */
    interface TrackHandler {
        void onSuccess();

        void onFailure(Error error);
    }

    /**
     * Asked before an in-app notification is shown; false keeps it hidden.
     */
    interface OnInAppNotificationDisplayListener {
        boolean shouldPresentInAppNotification(Message message);
    }

    /**
     * Shows in-app notifications over the started activity: ActivityMessageReceiver takes the
     * messages the SDK announces, InAppInteractionReceiver the taps on their banners. Both are
     * local receivers, moved to each activity that starts (or resumes after a pause) and removed
     * when it pauses.
     */
    private static final class InAppReceivers implements SessionTracker.LifecycleCallback {
        private final ActivityMessageReceiver mMessageReceiver = new ActivityMessageReceiver();
        private final InAppInteractionReceiver mInteractionReceiver = new InAppInteractionReceiver();

        @Override
        public void onActivityStarted(Activity activity) {
            // Removed first, so a second start of the same activity does not register them twice.
            unregister(activity);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            manager.registerReceiver(mMessageReceiver.setActivity(activity), new IntentFilter(Global.CARNIVAL_MESSAGE_RECEIVED));
            manager.registerReceiver(mInteractionReceiver.setActivity(activity), new IntentFilter(Global.CARNIVAL_IN_APP_TAPPED));
        }

        @Override
        public void onActivityPaused(Activity activity) {
            unregister(activity);
        }

        void unregister(Context context) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            manager.unregisterReceiver(mMessageReceiver);
            manager.unregisterReceiver(mInteractionReceiver);
        }
    }
}
