package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class tracks the initial launch and the number of times the activity stack increases and
 * decreases. At the first start it will set the internal session hash. Then it will increase a
 * counter every time an activity starts and decrease the counter when an activity stops. When the
 * counter goes back to zero the session is ended and a new session will be started in case the app
 * is re-opened.
 */
class SessionTracker implements Application.ActivityLifecycleCallbacks, NotificationTappedListener, NotificationActionTappedListener {

    private static final String TAG = SessionTracker.class.getSimpleName();
    @VisibleForTesting
    protected static String NOTIFICATION_TAPPED_ACTION = "notification_tapped";
    // Tracks whether the notification settings check should be called
    private static boolean checkNotificationSettings = true;
    //Event post delay in seconds
    private static long eventPostDelay = 10; // 10 second delay
    /**
     * Reference to an activity
     **/
    private WeakReference<Activity> currentActivity;
    private ScheduledFuture postEventsFuture;
    /**
     * Whether the activity is rotating or not
     **/
    private boolean isRotating = false;
    /**
     * Whether there was a previous app open event
     **/
    private boolean firstAppOpen = true;
    /**
     * Hold the session notification state
     **/
    private String lastNotificationId;
    private String lastNotificationAction;
    /**
     * Holds a reference to a runnable executor
     **/
    private RunnableExecutor runnableExecutor;
    /**
     * Event Storage Manager - holds events
     **/
    private EventStore eventStorageManager;
    /**
     * Represents a lifecycle callback
     **/
    private LifecycleCallback lifecycleCallback;

    // Session tracking
    /**
     * Session hash
     **/
    private String sessionHash;
    /**
     * Session start time
     **/
    private Date sessionStartTime;
    /**
     * Keeps track of the number of activities that are in memory
     **/
    private int stackCount = 0;


    private SessionTracker(Context context) {
        super();
        eventStorageManager = new EventStoreImpl(context);
    }

    protected static long getEventPostDelay() {
        return eventPostDelay;
    }

    /**
     * Saves a session end event and clears the session state
     */
    private void sessionEnd() {
        Date end = new Date();
        SessionEvent se = new com.belmenia.sdk.SessionEvent("1000");
        se.setNotificationId(lastNotificationId);
        se.setNotificationAction(lastNotificationAction);

        // Whole seconds, truncated, for example 125400 ms gives 125. This needs sessionStartTime
        // set by sessionStart, which only happens while sessionHash is non-null, and callers check
        // that first.
        long sessionLength = (end.getTime() - sessionStartTime.getTime()) / 1000; // session length in seconds
        se.setValue(sessionLength);
        se.setSessionHash(sessionHash);
        saveEvent(se);

        // Clear session hash and notification info
        sessionHash = null;
        // The notification fields are cleared only after the end event has copied them. The next
        // session then starts with no notification unless a new tap sets them again.
        lastNotificationId = null;
        lastNotificationAction = null;
    }

    private void sessionStart() {
        // Create a sessionHash and keep track of when it started
        sessionHash = UUID.randomUUID().toString();
        sessionStartTime = new Date();

        // This reads lastNotificationId and lastNotificationAction as set by a tap before the
        // first activity start. This is how a session opened from a push is attributed.
        SessionEvent se = new SessionEvent("1100");
        // If the application was started from a notification then use the lastNotificationId
        se.setNotificationId(lastNotificationId);
        se.setNotificationAction(lastNotificationAction);
        se.setSessionHash(sessionHash);
        saveEvent(se);
    }

    /**
     * Allows the ability to skip the 'Check Notification Settings' method
     *
     * @param shouldCheck whether the notification settings check should be submitted
     */
    protected static void setCheckNotificationSettings(boolean shouldCheck) {
        checkNotificationSettings = shouldCheck;
    }

    /**
     * Allows the ability to change the delay before events are posted
     */
    protected static void setEventPostDelay(long delayInSeconds) {
        eventPostDelay = delayInSeconds;
    }

    /**
     * Checks for new in-app messages if in-app notifications are enabled
     */
    protected void checkForNewMessages(final Context context) {
        // Messages are sent only as a local broadcast inside this app. Failures are ignored.
        if (Carnival.getInstance().isInAppNotificationsEnabled()) {
            RequestRunnable.GetInAppMessageRunnable checkMessageRunnable = new RequestRunnable.GetInAppMessageRunnable(new RequestRunnable.ResponseHandler<Message>() {
                @Override
                public void onSuccess(int status, Message messageObj) {
                    if (messageObj != null) {
                        Intent intentMessage = new Intent("com.belmenia.MessageIntent");
                        intentMessage.putExtra("com.belmenia.sdk.MESSAGE_ID", messageObj.getMessageID());
                        intentMessage.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", messageObj);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentMessage);
                    }
                }

                @Override
                public void onFailure(int status, Error errorString) {

                }
            });
            runnableExecutor.submit(checkMessageRunnable);
        }
    }

    /**
     * Checks whether notifications are enabled
     */
    protected void checkNotificationSettings(@NonNull final Context context) {
        RequestRunnable.CheckNotificationSettingsRunnable checkNotificationsRunnable = new RequestRunnable.CheckNotificationSettingsRunnable(context, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int status, Void result) {
            }

            @Override
            public void onFailure(int status, Error errorString) {
            }
        });

        // If notification checking is allowed, then submit the request.
        if (checkNotificationSettings) {
            runnableExecutor.submit(checkNotificationsRunnable);
        }
    }

    /**
     * Gets the session hash
     *
     * @return session hash
     */
    protected final String getSessionHash() {
        return sessionHash;
    }

    protected String getSessionNotificationAction() {
        return lastNotificationAction;
    }

    protected String getSessionNotificationId() {
        return lastNotificationId;
    }

    /**
     * Notification of an Activity destruction
     */
    public void onActivityDestroyed(Activity activity) {
        // If no stack count is set, it shouldn't close
        if (stackCount == 0) {
            // If the activity is finishing, then this app is closed.
            if (activity.isFinishing()) {
                // The null check keeps sessionEnd from running twice when the stop handler has
                // already ended the session and cleared the hash.
                if (sessionHash != null) {
                    sessionEnd();
                }
                // Mark that the first app open has not yet been set.
                firstAppOpen = true;
            }
        }
    }

    /**
     * Notification of an Activity pause
     */
    public void onActivityPaused(Activity activity) {
        // Clear the reference to the activity if it is paused
        if (currentActivity != null && currentActivity.get() == activity) {
            if (lifecycleCallback != null) {
                lifecycleCallback.onActivityPaused(activity);
            }
            currentActivity = null;
        }
    }

    public void onActivityResumed(Activity activity) {
        // Hold a reference to the resumed activity
        if (currentActivity == null || activity != currentActivity.get()) {
            currentActivity = new WeakReference<>(activity);
            // Resumed after a pause without a stop: the callback is told again, as at a start
            if (lifecycleCallback != null) {
                lifecycleCallback.onActivityStarted(activity);
            }
        }
    }

    /**
     * Notification of an Activity start
     */
    public void onActivityStarted(Activity activity) {


        if (currentActivity == null || activity != currentActivity.get()) {
            currentActivity = new WeakReference<>(activity);
        }

        if (lifecycleCallback != null) {
            lifecycleCallback.onActivityStarted(activity);
        }

        if (stackCount < 0) {
            stackCount = 0; // Just in case something is bringing the stack count in the negative
        }

        if (!isRotating) {
            // If this is the first app open, register the device if needed and start a session
            if (firstAppOpen) {
                firstAppOpen = false;

                // If Carnival is already started and the device is not in the cache,
                // trigger a Device registration.
                if (Carnival.getInstance().isStarted() && Device.fromCache() == null) {
                    RequestRunnable.UpdateDeviceRunnable updateDeviceRunnable = new RequestRunnable.UpdateDeviceRunnable(new RequestRunnable.ResponseHandler<Device>() {
                        @Override
                        public void onSuccess(int status, Device successObject) {
                            Carnival.getLogger().d("Carnival", "Device Registered with Carnival: " + successObject.getDeviceId());
                        }

                        @Override
                        public void onFailure(int status, Error errorString) {
                            Carnival.getLogger().e("Carnival", "Carnival Registration Error " + errorString.getMessage());
                        }
                    });
                    // Thread submit the runnable
                    Carnival.getInstance().getExecutorQueue().submit(updateDeviceRunnable);
                }

                // create a new session
                sessionStart();

                // A new session has been created, check for new messages.
                // Only check for new messages if the application is not opening from a push
                if (lastNotificationId == null) {
                    checkForNewMessages(activity.getApplicationContext());
                }
            }

            // Every non-rotation start is counted here, including the first, so a foreground app
            // with one visible activity holds a count of 1.
            stackCount++;// Increase the stack count because there's a new activity started
            // If there is now 1 activity in the stack, assume that is the opening activity.
            if (stackCount == 1) {
                checkNotificationSettings(activity.getApplicationContext());
            }
        } else {
            // Unset isRotating if we are rotating
            isRotating = false;
        }
    }

    public void onActivityStopped(Activity activity) {


        // Tell the app that it is rotating if the app has changed configurations
        if (activity.isChangingConfigurations()) {
            isRotating = true;
            return;
        } else {
            // This can go below zero if a stop is seen without a matching counted start.
            // onActivityStarted clamps the count back to 0 before counting.
            stackCount--; // There is one less open activity
            // If there is no open activity, then close the app
            if (stackCount == 0) {
                // If the activity is not finishing, the app went to the background.
                if (!activity.isFinishing()) {
                    if (sessionHash != null) {
                        sessionEnd();
                    }
                    // Mark that the first app open has not yet been set.
                    firstAppOpen = true;
                }
            }
        }
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onNotificationActionTapped(Context context, Bundle extras, String actionId, String position, NotificationActionState state) {
        if (state == NotificationActionState.ACTION_STATE_FOREGROUND) {
            NotificationBundle notificationBundle = new NotificationBundle(extras);
            lastNotificationId = notificationBundle.getNotificationId();
            // Only foreground action taps are recorded. The stored action is "position&actionId",
            // for example position "1" with action "reply" gives "1&reply".
            lastNotificationAction = String.format("%s&%s", position, actionId);
        }
    }

    public void onNotificationTapped(Context context, Bundle extras) {
        // Track the last notification
        NotificationBundle notificationBundle = new NotificationBundle(extras);
        lastNotificationId = notificationBundle.getNotificationId();
        String category = notificationBundle.getCategory();
        // With a category of "promo" this gives "promo&notification_tapped". Without a category it
        // is just "notification_tapped".
        lastNotificationAction = category == null ? NOTIFICATION_TAPPED_ACTION : String.format("%s&%s", category, NOTIFICATION_TAPPED_ACTION);
    }

    protected void saveEvent(Event ev) {
        if (ev instanceof SessionEvent) {
            // An event without its own hash takes the current session's hash, which may be null
            // between sessions.
            if (((SessionEvent) ev).getSessionHash() == null) {
                ((SessionEvent) ev).setSessionHash(sessionHash);
            }
        }

        eventStorageManager.saveEvent(ev);
        // At most one post is pending at a time. Events saved before it fires are stored and
        // picked up by that same post, and a new post is scheduled only once the previous one is
        // done.
        if (postEventsFuture == null || postEventsFuture.isDone()) {
            // The delay is read when the post is scheduled, so setEventPostDelay affects only
            // later schedules.
            postEventsFuture = runnableExecutor.schedule(new RequestRunnable.PostEventsRunnable(eventStorageManager), getEventPostDelay(), TimeUnit.SECONDS);
        }
    }

    protected void setEventStorageManager(@NonNull EventStore ev) {
        this.eventStorageManager = ev;
    }

    protected SessionTracker setLifecycleCallback(LifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
        return this;
    }

    /**
     * runnableExecutor is used by saveEvent and the check methods, so it must be non-null before
     * any lifecycle callback runs.
     */
    public SessionTracker(Context context, RunnableExecutor executorQueue) {
        this(context);
        this.runnableExecutor = executorQueue;
    }

    protected interface LifecycleCallback {
        void onActivityStarted(Activity act);
        void onActivityPaused(Activity act);
    }
}
