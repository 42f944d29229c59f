/*
 * Holds only TIME_UNSET, and sets it to Long.MIN_VALUE, where ExoPlayer uses Long.MIN_VALUE + 1
 * and keeps Long.MIN_VALUE for TIME_END_OF_SOURCE.
 */
package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's constants (served ExoPlayer releases lack ExoPlayerFactory, which the app calls).
 */
public final class C {
    /** A time or position that is not set; a seek to it goes to the start of the window. */
    public static final long TIME_UNSET = Long.MIN_VALUE;

    private C() {
    }
}
