package com.belmenia.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Content Intent Builder is the interface used to build
 * and provide the intent for Notification Tap actions.
 *
 * NOTE: this class has been deprecated.
 */
@Deprecated
public interface ContentIntentBuilder {

    /**
     * Builds PendingIntent to be used by the notification
     * manager for Tap actions.
     *
     * @param context Context.
     * @param notification Bundle containing notification data.
     * @return PendingIntent for Notification Drawer Tap or null.
     */
    @Nullable
    PendingIntent build(Context context, Bundle notification);
}
