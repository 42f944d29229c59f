/*
 * Creates one sync adapter per process, shared by every instance of the service, and hands its
 * binder to the system when the sync framework binds.
 */
package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * The service through which Android runs the content sync ({@link SyncContentAdapter}), as the
 * manifest's sync adapter with res/xml/syncadapter.xml.
 */
public class SyncContentService extends Service {

    private static final Object sLock = new Object();

    private static SyncContentAdapter sSyncContentAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock stops two services created at once from each building an adapter, and the
        // static field lets later instances reuse the first one.
        synchronized (sLock) {
            if (sSyncContentAdapter == null) {
                sSyncContentAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return sSyncContentAdapter.getSyncAdapterBinder();
    }
}
