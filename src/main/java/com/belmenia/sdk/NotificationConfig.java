package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @deprecated No replacement available yet.
 */
@SuppressWarnings("WeakerAccess, unused")
@Deprecated
public final class NotificationConfig {

    /**
     * These keys carry the request code and flags inside the raw content Intent itself;
     * buildPendingIntent reads them back, so renaming either breaks that round trip.
     */
    protected static final String EXTRA_KEY_FLAGS = "com.belmenia.sdk.EXTRA_KEY_FLAGS";
    protected static final String EXTRA_KEY_REQUEST_CODE = "com.belmenia.sdk.EXTRA_KEY_REQUEST_CODE";

    protected int color = 0;
    protected int defaults = 0;
    protected int smallIcon = 0;
    protected int largeIcon = 0;
    protected int lightsArgb = 0;
    protected int lightsOnMs = 0;
    protected int lightsOffMs = 0;

    protected Uri sound;

    /**
     * Starts as an empty array rather than null, so readers of this field need no null check
     * unless setVibrate is given null.
     */
    protected long[] vibrate = new long[0];

    protected Intent rawContentIntent;

    protected ContentIntentBuilder contentIntentBuilder;

    protected NotificationChannel notificationChannel;

    /**
     * Keyed by category name; a second category or action with the same name lands on the same
     * entry, and addCategory replaces any existing one wholesale.
     */
    protected Map<String, CarnivalNotificationCategory> categories = new HashMap<>();

    protected NotificationSilencer silencer;

    /**
     * A Set, so adding the same extender object twice applies it only once; iteration order is not
     * defined, so extenders must not depend on running in the order they were added.
     */
    protected Set<NotificationCompat.Extender> extenders = new HashSet<>();

    /**
     * Only a marker for int parameters that hold PendingIntent flags; it declares no permitted
     * values and nothing checks them.
     */
    @SuppressWarnings("WeakerAccess")
    @Retention(RetentionPolicy.CLASS)
    public @interface Flags {
    }

    /**
     * Set the default color to show when notification received.
     *
     * @param color Color as integer - use Color.value
     */
    public NotificationConfig setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * Sets a NotificationExtender on the platform NotificationCompat.Builder
     * used to create notifications received by the Carnival SDK.
     *
     * <p>Note: Calling this method causes the Carnival SDK to give up ownership of
     * PendingIntents used to propagate user actions. Notification management,
     * such as clearing the notification after it is tapped, the setting of the
     * LaunchActivity, or the clearing of the NotificationId cache after receiving
     * a purge intent, will be the responsibility of the developer. Message status
     * reporting may still be possible by providing the appropriate intents and intent
     * builders to the SDK. Consult the Carnival documentation for more information.
     *
     * @param extender an implementation of NotificationCompat.Extender
     */
    public NotificationConfig addNotificationExtender(NotificationCompat.Extender extender) {
        // Once this set is non-empty, NotificationReceivedManager skips the SDK's own extender and
        // uses only the extenders registered here.
        this.extenders.add(extender);
        return this;
    }

    /**
     * Sets default values for {@link Notification#defaults}.
     * eg. {@link Notification#DEFAULT_ALL}
     *
     * @param value The default value
     */
    public NotificationConfig setDefaults(int value) {
        this.defaults = value;
        return this;
    }

    /**
     * Sets your own sound resource
     *
     * @param value a Uri to a custom sound resource
     */
    public NotificationConfig setSound(Uri value) {
        this.sound = value;
        return this;
    }

    /**
     * Sets the {@link Notification#smallIcon}
     *
     * @param value the resource Id of the drawable to use.
     */
    public NotificationConfig setSmallIcon(int value) {
        this.smallIcon = value;
        return this;
    }

    /**
     * Set the large {@link Notification#largeIcon}
     *
     * @param value the resource ID of the drawable to use as the icon.
     */
    public NotificationConfig setLargeIcon(@DrawableRes int value) {
        this.largeIcon = value;
        return this;
    }

    /**
     * Sets the {@link Notification#ledARGB}, {@link Notification#ledOnMS}, and {@link Notification#ledOffMS}
     *
     * <p>These two values are often on/off pairs in millis. For example,
     * specifying the values 1000 and 5000 will cause the lights to blink on
     * for one full second and off for a period of 5 full seconds.
     *
     * @param argb The color of the LED to blink in #ARGB form. If set to zero, no light
     *             will be shown
     * @param onMs The number of milliseconds for the LED to be on while it is blinking, or 1
     *             for for always on and 0 for always off.
     * @param offMs The number of milliseconds for the LED to be off while it is blinking, or
     *             1 for always on and 0 for always off.
     */
    public NotificationConfig setLights(int argb, int onMs, int offMs) {
        this.lightsArgb = argb;
        this.lightsOnMs = onMs;
        this.lightsOffMs = offMs;
        return this;
    }

    /**
     * Sets the {@link Notification#vibrate} pattern for all notifications sent by the Carnival SDK.
     *
     * @see <a href=https://developer.android.com/reference/android/app/Notification.Builder.html#setVibrate(long[])>Notification#vibrate Duration</a>
     *
     * @param value a long array.
     */
    public NotificationConfig setVibrate(long[] value) {
        // The array is stored as given, so later changes the caller makes to it are seen here;
        // null is accepted and replaces the empty default.
        this.vibrate = value;
        return this;
    }

    /**
     * Set the NotificationChannel delivering all notifications sent by the Carnival SDK
     *
     * <p>Note: The channel instantiated using this API does not propagate changes
     * made in the provided NotificationChannel to the user's system. Please consult
     * developer.android.com for more information.
     *
     * @param channel The NotificationChannel to be used for delivery of Carnival Notifications.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationConfig setDefaultNotificationChannel(NotificationChannel channel) {
        // Only used when the device runs Android O or later; on older versions this value is
        // ignored.
        this.notificationChannel = channel;
        return this;
    }

    /**
     * Sets a function which takes in a notification Bundle and returns a PendingIntent
     *
     * @param contentIntentBuilder ContentIntentBuilder
     */
    public NotificationConfig setContentIntentBuilder(@NonNull ContentIntentBuilder contentIntentBuilder) {
        this.contentIntentBuilder = contentIntentBuilder;
        return this;
    }

    /**
     * Sets an Intent that will handle all notification tap-callbacks from your apps default notification.
     * The request code and flags are stored as extras of the Intent and used when the
     * PendingIntent is built from it.
     *
     * @param rawContentIntent The overloaded intent provided to the <em>Android's notification builder</em>
     */
    public NotificationConfig setDefaultContentIntent(@NonNull Intent rawContentIntent, int requestCode, @Flags int flags) {
        // The Intent passed in is modified in place: the request code and flags are written into
        // its extras and read back when the PendingIntent is built.
        rawContentIntent.putExtra(EXTRA_KEY_REQUEST_CODE, requestCode);
        rawContentIntent.putExtra(EXTRA_KEY_FLAGS, flags);
        this.rawContentIntent = rawContentIntent;
        return this;
    }

    /**
     * Allows a notification to be silenced - return `true` if you wish to cancel the notification
     *
     * @param silencer NotificationSilencer
     */
    public NotificationConfig setSilencer(NotificationSilencer silencer){
        this.silencer = silencer;
        return this;
    }

    /**
     * Add an Action to the Categories built for the Notification
     *
     * <p>This method provides the developer with the ability to define arrays of notification
     * actions that can be added to a notification based on it's category property.
     *
     * @param title can be a String or (http://developer.android.com/reference/android/text/Spanned.html)
     * @param category the Action will be paired with this value in Notification categories
     * @param smallIcon icon displayed alongside this Action
     * @param intent the intent to be sent after this action is chosen
     * @param flags the intent will be filled with these flags
     */
    public NotificationConfig addAction(@NonNull String category, @DrawableRes int smallIcon, @NonNull CharSequence title, @Nullable Intent intent, @Flags int flags) {
        return this.addAction(category, smallIcon, title, intent, null, flags);
    }

    /**
     * Add an Action to the Categories built for the Notification
     *
     * <p>This method provides the developer with the ability to define arrays of notification
     * actions that can be added to a notification based on it's category property.
     *
     * @param title can be a String or (http://developer.android.com/reference/android/text/Spanned.html)
     * @param category the Action will be paired with this value in Notification categories
     * @param smallIcon icon displayed alongside this Action
     * @param intent the intent to be sent after this action is chosen
     * @param input the remote input waiting for results
     * @param flags the intent will be filled with these flags
     */
    public NotificationConfig addAction(@NonNull String category, @DrawableRes int smallIcon, @NonNull CharSequence title, @Nullable Intent intent, @Nullable RemoteInput input, int flags) {
        // Creates the category on first use, so actions added under one name build up in a single
        // category in the order they were added.
        CarnivalNotificationCategory carnivalNotificationCategory = categories.get(category);
        if (carnivalNotificationCategory == null) {
            carnivalNotificationCategory = new CarnivalNotificationCategory(category);
            categories.put(category, carnivalNotificationCategory);
        }
        carnivalNotificationCategory.addAction(smallIcon, title, intent, input, flags);
        return this;
    }

    /**
     * Add a CarnivalNotificationCategory to the Map of associated Categories in the NotificationConfig
     *
     * <p>This method provides the developer with the ability to define arrays of notification actions that can
     * be added to a notification based on its category property.
     *
     * @param carnivalNotificationCategory a custom CarnivalNotificationCategory to add to the NotificationConfig
     */
    public NotificationConfig addCategory(@NonNull CarnivalNotificationCategory carnivalNotificationCategory) {
        // Replaces any category already registered under the same name, together with the actions
        // added to it earlier.
        categories.put(carnivalNotificationCategory.getName(), carnivalNotificationCategory);
        return this;
    }

    /**
     * Created lazily and cached, so every notification on Android O and later shares one default
     * channel. On older versions this returns whatever was set, which may be null.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected NotificationChannel getDefaultNotificationChannel(){
        if (isOreoOrLater() && notificationChannel == null){
            // Only built when the caller has not set a channel; once set or created, this instance
            // is returned on every later call.
            notificationChannel = new NotificationChannel("channel_default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
        }
        return notificationChannel;
    }

    private static Boolean isOreoOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * True as soon as one extender has been added; decides whether the SDK or the app controls the
     * content intent and the notification's look.
     */
    protected boolean hasNotificationExtenders(){
        return extenders.size() > 0;
    }
}
