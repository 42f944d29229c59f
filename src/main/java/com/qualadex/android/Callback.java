/*
 * Lets background work report when it ends and whether it succeeded.
 */
package com.qualadex.android;

/**
 * Told when background work has ended, and whether it succeeded.
 */
public interface Callback {
    void onCompleted(boolean result);
}
