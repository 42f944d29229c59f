/*
 * Declares the minimal executor contract for delayed scheduling, immediate submission and
 * shutdown, with ScheduledExecutorService's method shapes.
 */
package com.belmenia.sdk;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

interface RunnableExecutor {

  ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit unit);

  Future submit(Runnable runnable);

  boolean isShutdown();

  List<Runnable> shutdownNow();

}
