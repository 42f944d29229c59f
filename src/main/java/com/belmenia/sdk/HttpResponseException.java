/*
 * Marks an HTTP failure as an IOException that carries the status code.
 */
package com.belmenia.sdk;

import java.io.IOException;

/**
 * A response with a status of 300 or above; RequestRunnable reports its status code.
 */
class HttpResponseException extends IOException {
    /**
     * The HTTP status of the failed response, for example 404.
     */
    private final int statusCode;

    HttpResponseException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }
}
