/*
 * Represents the scene shown in the module page and sends scene commands to it through
 * ScriptRunner. The hide and disable calls are fire-and-forget. The get calls work asynchronously:
 * each field is filled later, on the view's thread, so reading it right after the call still
 * returns the previous value.
 */
package com.pelrivo.humansdk;

import android.webkit.WebView;

/**
 * The loaded module's scene: its title and text from the page, the display flags that are applied
 * once the page has loaded, and the annotations and objects that the page last reported.
 */
public class HKScene {
    /** The WebView the module page runs in; set by {@link HKHuman}. */
    public WebView mWebView;
    public String title;
    public String text;
    public boolean disableAnnotations;
    public boolean disableHiLite;
    public boolean disableLabels;
    /** The page's annotations and objects as JSON, from the last {@link #getAnnotations()} and {@link #getObjects()}. */
    public String annotations;
    public String objects;

    public void hideAnnotations() {
        // Passes no callback, so the script's result is dropped.
        ScriptRunner.run("Human.scene.hideAnnotations();", null);
    }

    public void disableHighlight() {
        ScriptRunner.run("Human.scene.disableHighlight();", null);
    }

    public void hideLabels() {
        ScriptRunner.run("Human.scene.hideLabels();", null);
    }

    /**
     * Asks the page for the current annotations; the answer arrives in {@link #annotations}.
     */
    public void getAnnotations() {
        // evaluateJavascript hands back the result as a JSON value, so the stringified text
        // arrives as a quoted JSON string literal, not as bare JSON.
        ScriptRunner.run("JSON.stringify(Human.scene.annotations);", value -> annotations = value);
    }

    /**
     * Asks the page for the current objects; the answer arrives in {@link #objects}.
     */
    public void getObjects() {
        // Like getAnnotations, this stays null until the page has answered at least once.
        ScriptRunner.run("JSON.stringify(Human.scene.objects);", value -> objects = value);
    }
}
