/*
 * Runs work on the Android main thread. A caller already on the main looper runs the work inline
 * and synchronously. Any other caller has it posted to the handler and returns at once.
 */
package app.pelbenor;

import android.os.Handler;
import android.os.Looper;

import callbacks2.TaskExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.di.DelegatingRunnable;

public final class MainThreadExecutor implements TaskExecutor, Function1 {
  public final Handler handler;

  public MainThreadExecutor(Handler handler) {
    this.handler = handler;
  }

  @Override public void execute(Runnable command) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      command.run();
    } else {
      handler.post(command);
    }
  }

  @Override public Object invoke(Object function0) {
    Function0 operation = (Function0) function0;
    if (Looper.myLooper() == Looper.getMainLooper()) {
      operation.invoke();
    } else {
      Runnable command = new DelegatingRunnable(operation, 0);
      // Handler.post returns false when the command is not queued, and here that becomes an
      // exception, whereas execute does not check the same result.
      if (!handler.post(command)) {
        throw new IllegalStateException("Main-thread browsing-data dispatch was rejected");
      }
    }
    return Unit.INSTANCE;
  }
}
