/*
 * Declares saving single or batched events, listing them, and clearing them.
 */
package com.belmenia.sdk;

import java.util.List;

interface EventStore {
    void saveEvent(Event event);
    void saveEvents(List<Event> events);
    List<Event> getEvents();

    List<Event> clearEvents();
}
