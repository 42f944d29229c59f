/*
 * A single-thread scheduled executor that turns away work submitted from threads marked as locked.
 * After lockThread records a thread ID, submit from that thread returns null instead of a Future.
 * If the task is a RequestRunnable, its response handler gets onFailure with code -1 at once on
 * the calling thread. unlockThread and unlockAllThreads remove recorded IDs.
 */
package com.belmenia.sdk;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * An executor service that can become locked provided the current thread.
 * This service is useful for locking requests that cannot execute within the context of a listener.
 */
class LockingExecutorService extends ScheduledThreadPoolExecutor implements RunnableExecutor {

    private Set<Long> lockedThreads = new HashSet<>();

    public LockingExecutorService() {
        // A core pool of one thread runs the submitted tasks one at a time.
        super(1);
    }

    public synchronized void lockThread(long threadId) {
        lockedThreads.add(threadId);
    }

    @Override
    @Nullable
    public Future submit(Runnable runnable) {
        long threadId = Thread.currentThread().getId();

        if (!lockedThreads.contains(threadId)) {
            return super.submit(runnable);
        } else {
            if (runnable instanceof RequestRunnable) {
                RequestRunnable requestRunnable = (RequestRunnable)runnable;
                RequestRunnable.ResponseHandler handler = requestRunnable.getResponseHandler();
                if (handler != null) {
                    // Fails the request on the caller's thread, so the listener hears about it
                    // without the task ever running.
                    handler.onFailure(-1, new Error("Carnival Requests cannot be made while executing a listener."));
                }
            }
            return null;
        }
    }

    public synchronized void unlockAllThreads() {
        lockedThreads.clear();
    }

    public synchronized boolean unlockThread(long threadId) {
        // Returns true only when the ID had been locked.
        return lockedThreads.remove(threadId);
    }
}
