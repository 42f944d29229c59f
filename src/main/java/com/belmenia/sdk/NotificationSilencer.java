package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Provide an implementation of this interface to `NotificationConfig#setSilencer`
 *
 * @deprecated No replacement available yet.
 */
@SuppressWarnings("unused")
@Deprecated
public interface NotificationSilencer {
    /**
     * Return `true` if you wish to silence this notification as soon as it comes in
     *
     * <p>Returning `true` will still call the `NotificationReceivedListener` so that listeners
     * can handle the data itself, but the notification will not appear in the system tray
     *
     * @param bundle The notification data.
     */
    boolean isSilent(Context context, Bundle bundle);
}
