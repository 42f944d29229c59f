/*
 * Saves one custom and one session-start event to an EventStoreImpl, drains them with clearEvents,
 * checks each one's JSON by its type, and then checks that nothing is left.
 */
package com.belmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Stored events come back as they were logged, session and custom ones apart, and are gone once
 * cleared for sending.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreImplTest {

    @Test
    public void customAndSessionEventsComeBackFromTheStoreOnce() throws Exception {
        EventStoreImpl store = new EventStoreImpl(RuntimeEnvironment.getApplication());
        store.saveEvent(new CustomEvent("Viewed, then closed", EventSource.SOURCE_LOCALYTICS));
        SessionEvent start = new SessionEvent(SessionEvent.EVENT_SESSION_START);
        start.setSessionHash("hash-1");
        store.saveEvent(start);

        // clearEvents returns the stored events and empties the store, which the final getEvents
        // check confirms.
        List<Event> events = store.clearEvents();
        assertEquals(2, events.size());
        for (Event event : events) {
            JSONObject json = event.toJson();
            // The order of the returned list is not assumed; each event is checked by its type.
            if (event.getType() == EventType.TYPE_CUSTOM) {
                assertEquals("Viewed, then closed", json.getString("name"));
                assertEquals("Localytics", json.getString("source"));
            } else {
                // A session start serializes with code "1100" and its session hash.
                assertEquals("1100", json.getString("code"));
                assertEquals("hash-1", json.getString("session_hash"));
            }
        }
        assertTrue(store.getEvents().isEmpty());
    }
}
