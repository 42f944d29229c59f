/*
 * Routes both API and sync traffic to one server through system properties keyed by
 * NetworkClient's constants, which after clears so later tests see no override. The static helpers
 * let a test wait for a NetworkClient request: Outcome records the result, await drains the main
 * looper until it arrives, and signIn chains the two.
 */
package com.qualadex.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import standin.AppServer;

/**
 * Starts the app's stand-in server for a test, points the app's hosts at it and registers the
 * database provider; stops the server after the test.
 */
public class AppServerRule extends ExternalResource {

    /**
     * Public so tests can set up and inspect the server once before has run; it stays null until
     * then.
     */
    public AppServer server;

    @Override
    protected void before() throws Throwable {
        server = new AppServer();
        server.start();
        System.setProperty(NetworkClient.API_URL_PROPERTY, server.url());
        System.setProperty(NetworkClient.SYNC_URL_PROPERTY, server.url());
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseContract.CONTENT_AUTHORITY);
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(NetworkClient.API_URL_PROPERTY);
        System.clearProperty(NetworkClient.SYNC_URL_PROPERTY);
    }

    /**
     * A callback that keeps how the request ended.
     */
    public static class Outcome implements NetworkClient.Callback {
        public Response response;
        /**
         * Only success sets this; failed leaves it false but still records the response, which is
         * what await waits for.
         */
        public boolean success;

        @Override
        public void success(Response response) {
            this.success = true;
            this.response = response;
        }

        @Override
        public void failed(Response response) {
            this.response = response;
        }
    }

    /**
     * Runs the main looper until the callback has been told (the request runs on a background
     * thread and posts its outcome to the main thread).
     */
    public static Outcome await(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The loop ends on any response, not on success, so a failed request also returns; only 15
        // seconds with no answer fails the test.
        while (outcome.response == null) {
            if (System.currentTimeMillis() > end) {
                fail("No answer in time");
            }
            // Idling the main looper runs the posted callback, and the short sleep gives the
            // background request time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return outcome;
    }

    /**
     * Signs the sample user in on the stand-in server.
     */
    public static void signIn(Context context) throws InterruptedException {
        UserAsset credentials = new UserAsset();
        credentials.setEmail(LibraryTestContent.DEMO);
        credentials.setPassword("secret1");
        Outcome outcome = new Outcome();
        UserUtils.startSession(context, credentials, outcome);
        // The session is started with the sample account and must succeed before the test goes on.
        assertTrue(await(outcome).success);
    }
}
