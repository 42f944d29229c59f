package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;

/**
 * If implemented, this call back will be called when a notification action is tapped.
 */
@Deprecated
public interface NotificationActionTappedListener {

    /**
     * Called with the notification extras, the action url and name, and the app state at the time
     * of the tap.
     */
    void onNotificationActionTapped(Context context, Bundle bundle, String actionURL, String action, NotificationActionState state);
}
