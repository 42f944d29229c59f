/*
 * Keeps events in the app's shared preferences as one set of CSV strings until they are read back.
 * saveEvent and saveEvents merge each event's toCsv text into the stored set. getEvents parses
 * that set into SessionEvent and CustomEvent objects, and clearEvents parses it and then removes
 * the key.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements a simple storage mechanism using strings to store events until they can be sent.
 * <p/>
 */
class EventStoreImpl implements EventStore {

    private static final String TAG = "EventStoreImpl";
    /**
     * Because the events are stored as a set, two events with identical CSV text are kept only
     * once.
     */
    private static final String KEY_CSV_EVENTS_SET = "com.belmenia.sdk.CSV_EVENTS_SET";
    private Context context;

    public EventStoreImpl(Context context) {
        this.context = context;
    }

    /**
     * Chooses the parser by the string's prefix. Entries that start with neither "session" nor
     * "custom", or that throw ParseException, are dropped. The order of the result follows the
     * set's iteration order, not the order of saving.
     */
    private ArrayList<Event> createEventsFromCsvSet(Set<String> csvSet) {
        ArrayList<Event> events = new ArrayList<Event>();
        Iterator<String> csvIterator = csvSet.iterator();
        String temp;
        // Distinguish between session and custom event logs.
        while(csvIterator.hasNext()) {
            try {
                temp = csvIterator.next();
                if (temp.startsWith("session")) {
                    events.add(SessionEvent.createEventFromCsv(temp));
                } else if (temp.startsWith("custom")) {
                    events.add(CustomEvent.createEventFromCsv(temp));
                }
            } catch (ParseException e) {
                // skip entries that cannot be parsed
            }
        }
        return events;
    }

    private void saveEventsCsv(Context context, List<Event> events) {
        SharedPreferences storeSettings = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
        // getStringSet's result must not be modified in place, so the new strings go into a copy
        // that is then written back.
        Set<String> storeSet = new HashSet<String>(storeSettings.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>()));
        for (Event item : events) {
            storeSet.add(item.toCsv());
        }
        storeSettings.edit().putStringSet(KEY_CSV_EVENTS_SET, storeSet).apply();
    }

    @Override
    public List<Event> clearEvents() {
        SharedPreferences storeSettings = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
        Set<String> storeSet = storeSettings.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>());
        // The set is parsed before the key is removed, so the returned list holds what was stored
        // when the call began.
        ArrayList<Event> retrievedEvents = createEventsFromCsvSet(storeSet);

        //Clear the storage
        storeSettings.edit().remove(KEY_CSV_EVENTS_SET).apply();

        // return the events
        return retrievedEvents;
    }

    @Override
    public List<Event> getEvents() {
        SharedPreferences storeSettings = context.getSharedPreferences(Global.PREFS_KEY, Context.MODE_PRIVATE);
        Set<String> storeSet = storeSettings.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>());
        return createEventsFromCsvSet(storeSet);
    }

    @Override
    public void saveEvent(Event event) {
        saveEvents(Collections.singletonList(event));
    }

    @Override
    public void saveEvents(List<Event> events) {
        saveEventsCsv(context, events);
    }
}
