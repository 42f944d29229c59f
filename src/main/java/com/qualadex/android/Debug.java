/*
 * Writes Android log lines at verbose, warning or error level, tagged with the calling class and
 * prefixed with the calling method, both found from the stack. Every public method calls log
 * directly, so the caller is always two frames above log.
 */
package com.qualadex.android;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logging helper. Each line is tagged with the simple name of the calling class and starts with the
 * calling method, so {@code Debug.v()} alone traces that a method was entered.
 */
public final class Debug {

    private Debug() {
    }

    /**
     * Logs the calling method.
     */
    public static void v() {
        log(Log.VERBOSE, "", null);
    }

    /**
     * Logs the calling method and the value.
     */
    public static void v(Object value) {
        log(Log.VERBOSE, String.valueOf(value), null);
    }

    /**
     * Logs the calling method and a message made with {@link String#format}.
     */
    public static void v(String format, Object... args) {
        log(Log.VERBOSE, format(format, args), null);
    }

    /**
     * Logs a warning.
     */
    public static void w(String message) {
        log(Log.WARN, String.valueOf(message), null);
    }

    /**
     * Logs an error with its stack trace.
     */
    public static void e(Throwable throwable) {
        log(Log.ERROR, String.valueOf(throwable), throwable);
    }

    private static String format(String format, Object... args) {
        try {
            // Locale.US keeps numbers formatted the same whatever the device's language.
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException | NullPointerException e) {
            // A format that does not fit its arguments is logged as it is rather than failing
            // the caller.
            return format + " " + java.util.Arrays.toString(args);
        }
    }

    private static void log(int priority, String message, Throwable throwable) {
        // [0] is this method, [1] the public method, [2] its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // Only the simple name is kept: com.qualadex.android.HKHelper gives the tag HKHelper, and
        // a nested class keeps its Outer$Inner form.
        String tag = className.substring(className.lastIndexOf('.') + 1);
        // An empty message leaves only the method name. Debug.v() inside initialize logs
        // initialize, and Debug.v("x: %d", 3) there logs initialize: x: 3.
        String line = caller.getMethodName() + (message.isEmpty() ? "" : ": " + message);
        if (throwable != null) {
            line += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, line);
    }
}
