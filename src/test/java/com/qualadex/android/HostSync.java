/*
 * Emulates the system sync manager for the app's content authority under Robolectric. Requests
 * recorded by Robolectric's ContentResolver shadow are the shared state: the shadow subclass and
 * isContentSyncRequested read their count. runRequestedContentSync clears that count, binds
 * SyncContentService and calls startSync over the adapter's binder as the system uid. It then
 * pumps the main looper until the adapter reports back through its ISyncContext.
 */
package com.qualadex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentService;
import com.qualadex.android.sync.SyncUtils;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What Android does for the app's content sync and Robolectric does not: answers whether a sync is
 * pending (ContentResolver.isSyncPending, which throws under Robolectric), and runs the syncs the
 * app requested (ContentResolver.requestSync) through the sync adapter service that the manifest
 * declares (SyncContentService), as the system's sync manager would. Nothing else: the sync itself
 * is the app's.
 */
public final class HostSync {

    /**
     * No instances; every member is static.
     */
    private HostSync() {
    }

    /**
     * ContentResolver as Robolectric shadows it, with isSyncPending: a sync of the account is
     * pending while a request for it has not been run. Use with @Config(shadows = ...).
     */
    @Implements(ContentResolver.class)
    public static class ShadowSyncContentResolver extends ShadowContentResolver {

        /**
         * Reads the per-account, per-authority status that requestSync fills in the Robolectric
         * shadow; no status yet means no request.
         */
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
            return status != null && status.syncRequests > 0;
        }
    }

    /**
     * @return whether the app has requested a content sync that has not been run.
     */
    public static boolean isContentSyncRequested() {
        // Same rule as isSyncPending, fixed to the content account and authority, for tests that
        // do not install the shadow.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(SyncUtils.getContentAccount(), DatabaseContract.CONTENT_AUTHORITY);
        return status != null && status.syncRequests > 0;
    }

    /**
     * Runs the content sync the app requested, if any, through the sync adapter service, waits for
     * it to finish and delivers what it posted to the main thread.
     *
     * @return the sync's result, or null when no sync was requested.
     */
    public static SyncResult runRequestedContentSync(Context context) throws Exception {
        Account account = SyncUtils.getContentAccount();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, DatabaseContract.CONTENT_AUTHORITY);
        // Several requests collapse into one run, which takes the extras the status holds last.
        if (status == null || status.syncRequests == 0) {
            return null;
        }
        Bundle extras = status.syncExtras != null ? status.syncExtras : new Bundle();
        // Cleared before the run starts, so a request made while the sync runs stays counted for a
        // later call.
        status.syncRequests = 0;

        // setupService creates the service through onCreate, as the system would before binding.
        SyncContentService service = Robolectric.setupService(SyncContentService.class);
        IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
        // A one-element array lets the anonymous callback hand back its result; it is also the
        // lock shared with the polling loop below.
        final SyncResult[] finished = new SyncResult[1];
        ISyncContext syncContext = new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                synchronized (finished) {
                    finished[0] = result;
                }
            }
        };
        // The sync manager calls the adapter as the system (the adapter accepts no one else).
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        try {
            ISyncAdapter.Stub.asInterface(binder).startSync(syncContext, DatabaseContract.CONTENT_AUTHORITY, account, extras);
        } finally {
            // reset in finally restores the calling uid even if startSync throws, so later binder
            // calls are not seen as the system's.
            ShadowBinder.reset();
        }

        // startSync can return before the sync is done, so completion is taken only from
        // onFinished, for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            synchronized (finished) {
                if (finished[0] != null) {
                    break;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("The content sync did not finish in time");
            }
            // Idling each round lets sync steps that post to the main thread go on; the 10 ms
            // sleep gives the sync thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers what the sync posted just before it finished.
        shadowOf(Looper.getMainLooper()).idle();
        return finished[0];
    }
}
