/*
 * Runs scripts in one shared WebView that is registered statically. A script sent before a view is
 * registered is dropped.
 */
package com.pelrivo.humansdk;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Runs JavaScript in the WebView of the module page, on that view's thread.
 */
class ScriptRunner {
    /**
     * Only one view is kept; each call to setWebView replaces the previous one.
     */
    private static WebView sWebView;

    static void setWebView(WebView webView) {
        sWebView = webView;
    }

    /**
     * Evaluates the script in the page; the callback, if any, receives the result as JSON. Does
     * nothing before {@link #setWebView} is called.
     */
    static void run(String script, ValueCallback<String> callback) {
        // The local copy keeps the checked view and the posted view the same, even if setWebView
        // changes the field in between.
        final WebView webView = sWebView;
        if (webView != null) {
            // post runs the evaluation on the view's UI thread, which evaluateJavascript requires,
            // so run can be called from any thread.
            webView.post(() -> webView.evaluateJavascript(script, callback));
        }
    }
}
