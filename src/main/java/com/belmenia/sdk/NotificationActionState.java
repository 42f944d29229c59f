package com.belmenia.sdk;

/**
 * Defines the current setting of an action in a push notification and the state of the app.
 * <p/>
 * ACTION_STATE_FOREGROUND means that the action is available while the app is visible to the user.
 * <p/>
 * ACTION_STATE_BACKGROUND means that the action is availble while the app is not visible to the user and yet running in the background.
 */
@Deprecated
public enum NotificationActionState {

    /**
     * Action offered while the app is visible.
     */
    ACTION_STATE_FOREGROUND,
    /**
     * Action offered while the app runs in the background but is not visible.
     */
    ACTION_STATE_BACKGROUND;
}
