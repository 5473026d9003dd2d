/*
 * Offers two ways to run work. executeAsync wraps a runnable in a TaskDispatcher and hands it to a
 * shared cached thread pool. runOnMainThread runs the runnable at once when already on the main
 * looper, and otherwise posts it to a handler bound to that looper.
 */
package app.util;

import app.events.EventReporter;
import app.login.TaskDispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadUtils {
   public static final Handler mainHandler;
   public static final ExecutorService backgroundExecutor;


   static {
      mainHandler = new Handler(Looper.getMainLooper());
      new AtomicInteger(1);
      backgroundExecutor = Executors.newCachedThreadPool();
   }

   public static void executeAsync(Runnable runnable) {
      TaskDispatcher task = new TaskDispatcher(2, runnable);
      backgroundExecutor.execute(task);
   }

   public static void runOnMainThread(Runnable runnable) {
      if(Looper.myLooper() == Looper.getMainLooper()) {
         // Inline runs catch any Throwable and report its simple class name as a
         // "runtime_exception" event instead of rethrowing; posted runnables get no such catch.
         try {
            runnable.run();
         } catch (Throwable error) {
            HashMap params = new HashMap();
            Class errorClass = error.getClass();
            params.put("errorClass", errorClass.getSimpleName());
            EventReporter.reportEvent("runtime_exception", params);
            return;
         }
      } else {
         mainHandler.post(runnable);
      }

   }
}
