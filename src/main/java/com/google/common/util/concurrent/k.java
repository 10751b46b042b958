package com.google.common.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Static forwarders to ListeningExecutorService.submit, each returning the service's future
 * unchanged.
 */
public final class k {
   public static Future c(ListeningExecutorService service, Callable task) {
      return service.submit(task);
   }

   public static Future a(ListeningExecutorService service, Runnable task) {
      return service.submit(task);
   }

   public static Future b(ListeningExecutorService service, Runnable task, Object result) {
      return service.submit(task, result);
   }
}
