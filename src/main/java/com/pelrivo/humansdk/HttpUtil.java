/*
 * Holds the SDK's static HTTP helpers.
 */
package com.pelrivo.humansdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers of the SDK.
 */
public class HttpUtil {

    /**
     * Opens the SDK's connections.
     */
    public static class Manager {
        /**
         * Opens a connection to the url (TLS for https urls, checked by the platform's trust store).
         */
        public static HttpURLConnection getSecureConnection(URL url) throws IOException {
            // openConnection only creates the connection; no network traffic happens until it is
            // used. A URL that is not http or https makes the cast throw ClassCastException.
            return (HttpURLConnection) url.openConnection();
        }
    }
}
