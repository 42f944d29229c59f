/*
 * Holds the module timeline's state as public fields, which other code updates from the page's
 * callbacks.
 */
package com.pelrivo.humansdk;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The module's animation timeline: its chapters, the current one and the play position, kept up
 * to date from the page's callbacks.
 */
public class HKTimeline {
    /** The WebView the module page runs in; set by {@link HKHuman}. */
    public WebView mWebView;
    /** Chapters by step number. */
    public HashMap<String, HKChapter> chapters = new HashMap<>();
    /** Step numbers in the page's order. */
    public ArrayList<String> chapterList = new ArrayList<>();
    /**
     * Null until a chapter is reported.
     */
    public HKChapter currentChapter;
    /** Play position in seconds. */
    public float currentTime;
}
