package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * @deprecated No replacement available yet.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Deprecated
public interface NotificationReceivedListener {
    /**
     * Called when a Push Notification was received and processed.
     * <p>This method will <em>always</em> be called before a notification is actually shown to the user.</p>
     * <p>Note that this will <em>also</em> be called even if the notification is silenced using {@link NotificationConfig#setSilencer(NotificationSilencer)}.</p>
     *
     * @param context Your Context, you can use this to communicate with the OS
     * @param notification The data of the notification. Consult the Carnival documentation for further details or to get a supported key
     */
    void onNotificationReceived(Context context, Bundle notification);
}
