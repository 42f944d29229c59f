/*
 * Mutable result of one request. NetworkClient.send fills it, and a post-execute task may change
 * it before a callback reads it; content starts as an empty string rather than null.
 */
package com.qualadex.android.network;

import androidx.annotation.NonNull;

/**
 * What a request to the app's servers gave back: whether it succeeded (a 2xx status), the HTTP
 * status (0 when no answer came), the body ("" when there was none), a message for the user, and
 * the server's time of the answer in seconds, which the sync stores to ask for changes since then.
 * The post-execute task of a request may turn a success into a failure and set the message.
 */
public class Response {

    public boolean successful;

    public int status;

    @NonNull
    public String content = "";

    public String message;

    public long time;

    public Response() {
    }

    /**
     * A failure that never reached the server, with the message to show.
     */
    public Response(String message) {
        // Leaves successful false, status and time 0, and content empty, so callbacks take the
        // failed path.
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response{successful=" + successful + ", status=" + status + ", message=" + message + ", time=" + time + ", content=" + content + "}";
    }
}
