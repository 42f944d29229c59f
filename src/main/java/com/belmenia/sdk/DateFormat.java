/*
 * Wraps one UTC SimpleDateFormat for the API's dates. SimpleDateFormat keeps internal state, so
 * one shared instance is usable across threads only because both calls hold the object's lock.
 */
package com.belmenia.sdk;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The API's date form, UTC to the second, e.g. "2020-05-01T12:30:00Z". Shared by every Message,
 * so its calls are synchronized.
 */
class DateFormat {
    /**
     * The 'Z' is a literal letter, so input must end in Z; a text with an offset such as "+00:00"
     * fails to parse.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    DateFormat() {
        // Without this line the device's own time zone would be used, and the same text would give
        // different instants on different devices.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * A missing date throws ParseException as a malformed one does.
     */
    synchronized Date parse(@Nullable String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date", 0);
        }
        return format.parse(text);
    }

    synchronized String format(Date date) {
        return format.format(date);
    }
}
