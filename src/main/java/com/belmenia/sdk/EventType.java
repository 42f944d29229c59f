/*
 * Lists the two kinds of stored event, which decide where each event is posted.
 */
package com.belmenia.sdk;

/**
 * Kinds of stored events: session events (starts, ends, impressions, taps) go to the session's
 * "events", custom events logged by the app to its "custom_events".
 */
enum EventType {
    TYPE_SESSION,
    TYPE_CUSTOM
}
