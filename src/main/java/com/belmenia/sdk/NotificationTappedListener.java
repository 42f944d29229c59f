package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * @deprecated No replacement available yet.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
@Deprecated
public interface NotificationTappedListener {
    /**
     * Called when a Push Notification was tapped.
     * <p>This method will be called when {@link NotificationTappedReceiver } is triggered.</p>
     *
     * @param context Your Context, you can use this to communicate with the OS
     * @param notification The data of the notification. Consult the Carnival documentation for further details or to get a supported values
     */
    void onNotificationTapped(Context context, Bundle notification);
}
