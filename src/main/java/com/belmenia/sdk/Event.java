/*
 * Describes an event that can be stored as text and posted as JSON.
 */
package com.belmenia.sdk;

import org.json.JSONObject;

/**
 * An event kept in the EventStore until PostEventsRunnable sends it: stored as a CSV line, sent as
 * JSON under the list its type names.
 */
interface Event {

    /**
     * The type decides which JSON list of the post the event goes into.
     */
    EventType getType();

    /**
     * One line that the event's own createEventFromCsv reads back; its first token names the type.
     */
    String toCsv();

    JSONObject toJson();
}
