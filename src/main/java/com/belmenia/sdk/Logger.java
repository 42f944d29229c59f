/*
 * Declares a deprecated logging interface of five methods, each taking a tag and message and
 * returning an int.
 */
package com.belmenia.sdk;

/**
 * Defines a basic logger.
 */
@Deprecated
public interface Logger {
    int e(String tag, String msg);

    int i(String tag, String msg);

    int d(String tag, String msg);

    int v(String tag, String msg);

    int w(String tag, String msg);
}
