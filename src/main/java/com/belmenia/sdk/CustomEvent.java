/*
 * Holds one custom event, which has a name, an optional source name and the moment it was created.
 * It converts both ways with a CSV line and converts one way into JSON. The CSV form keeps the
 * event in the store, and the JSON form is what gets posted.
 */
package com.belmenia.sdk;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the app logs by name, with the analytics source it came from (null for Carnival's own).
 */
class CustomEvent implements Event {
    private static final String JSON_NAME = "name";
    private static final String JSON_SOURCE = "source";
    private static final String JSON_DATE = "date";

    private final String name;
    @Nullable
    private final String source;
    private final Date date;

    CustomEvent(String name, @Nullable EventSource source) {
        // The date is the moment of construction; only the CSV parser sets an earlier date.
        this(name, source == null ? null : source.getName(), new Date());
    }

    private CustomEvent(String name, @Nullable String source, Date date) {
        this.name = name;
        this.source = source;
        this.date = date;
    }

    /**
     * Reads "custom,date,source,name" as toCsv writes it; the name comes last so it may hold commas.
     */
    static CustomEvent createEventFromCsv(String input) throws ParseException {
        // The limit of 4 keeps any commas in the name: "custom,1000,null,a,b" splits into
        // "custom", "1000", "null" and "a,b".
        String[] tokens = input.split(",", 4);
        if (tokens.length != 4 || !"custom".equals(tokens[0])) {
            throw new ParseException("Not a custom event: " + input, 0);
        }
        // toCsv writes a null source as the text "null", so that text is turned back into null
        // here.
        String source = "null".equals(tokens[2]) ? null : tokens[2];
        if (!EventSource.isNameValid(source)) {
            throw new ParseException("Unknown event source: " + source, 0);
        }
        try {
            // The date token is milliseconds since the epoch, so "1000" becomes one second after
            // the epoch.
            return new CustomEvent(tokens[3], source, new Date(Long.parseLong(tokens[1])));
        } catch (NumberFormatException e) {
            throw new ParseException("Bad date: " + tokens[1], 0);
        }
    }

    @Override
    public EventType getType() {
        return EventType.TYPE_CUSTOM;
    }

    @Override
    public String toCsv() {
        // Concatenation turns a null source into the text "null", which createEventFromCsv reads
        // back as null.
        return "custom," + date.getTime() + "," + source + "," + name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_NAME, name);
            // Whole seconds since the epoch, as session events send their dates.
            json.put(JSON_DATE, date.getTime() / 1000L);
            // putOpt leaves the key out when the source is null, rather than writing a JSON null.
            json.putOpt(JSON_SOURCE, source);
        } catch (JSONException e) {
            Carnival.getLogger().e(Global.LOG_TAG, "Error building custom event json: " + e.getLocalizedMessage());
        }
        return json;
    }
}
