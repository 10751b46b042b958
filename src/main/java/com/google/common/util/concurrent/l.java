package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Static forwarders to ListeningScheduledExecutorService.
 */
public final class l {
   /**
    * Fixed rate: starts are spaced by period from the first start, so a slow run can push the next
    * one to start at once.
    */
   public static ScheduledFuture c(ListeningScheduledExecutorService service, Runnable task, long initialDelay, long period, TimeUnit unit) {
      return service.scheduleAtFixedRate(task, initialDelay, period, unit);
   }

   public static ScheduledFuture b(ListeningScheduledExecutorService service, Callable callable, long delay, TimeUnit unit) {
      return service.schedule(callable, delay, unit);
   }

   public static ScheduledFuture a(ListeningScheduledExecutorService service, Runnable task, long delay, TimeUnit unit) {
      return service.schedule(task, delay, unit);
   }

   /**
    * Fixed delay: the delay runs from the end of one run to the start of the next.
    */
   public static ScheduledFuture d(ListeningScheduledExecutorService service, Runnable task, long initialDelay, long delay, TimeUnit unit) {
      return service.scheduleWithFixedDelay(task, initialDelay, delay, unit);
   }
}
