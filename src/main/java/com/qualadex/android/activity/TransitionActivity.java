/*
 * Behaves like ViewActivity, except that hasToolbarIcon returns false so no toolbar icon is shown.
 */
package com.qualadex.android.activity;

/**
 * The screen of a transition message (destination "internal_transitions_message", its
 * TransitionMessageFragment): a message between two parts of the app, shown full screen without
 * the up arrow.
 */
public class TransitionActivity extends ViewActivity {

    @Override
    boolean hasToolbarIcon() {
        return false;
    }
}
