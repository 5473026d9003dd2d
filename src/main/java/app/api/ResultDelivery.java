/*
 * Finishes a request on the main thread for either ApiClient (kind 0) or CatalogApi (any other
 * kind). It first removes the pending timeout from the owner's handler, then hands the result over
 * only if it turns the shared flag from false to true.
 */
package app.api;

import app.tasks.TaskRunnable;

import callbacks2.ResultListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class ResultDelivery implements Runnable {
    public final Object client;
    public final Runnable timeoutTask;
    public final AtomicBoolean cancelled;
    public final Object result;
    public final Object callback;
    public final int kind;

    public ResultDelivery(Object client, Runnable timeoutTask, AtomicBoolean cancelled, Object result, Object callback, int kind) {
        this.client = client;
        this.timeoutTask = timeoutTask;
        this.cancelled = cancelled;
        this.result = result;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        // only the first of the result and the timeout is delivered
        switch (kind) {
        case 0: {
            ApiClient client = (ApiClient) this.client;
            TaskRunnable timeoutTask = (TaskRunnable) this.timeoutTask;
            // For kind 0 the result slot carries the consumer and the callback slot the
            // ApiResponse, matching the order AuthRequestTask passes them.
            Consumer onComplete = (Consumer) this.result;
            ApiResponse response = (ApiResponse) this.callback;
            client.mainHandler.removeCallbacks(timeoutTask);
            // A cancel() has already set the flag, so a cancelled request never reaches
            // onComplete.
            if (cancelled.compareAndSet(false, true)) {
                onComplete.accept(response);
            }
            break;
        }
        default: {
            CatalogApi api = (CatalogApi) this.client;
            TaskRunnable timeoutTask = (TaskRunnable) this.timeoutTask;
            byte[] result = (byte[]) this.result;
            ResultListener callback = (ResultListener) this.callback;
            api.mainHandler.removeCallbacks(timeoutTask);
            if (cancelled.compareAndSet(false, true)) {
                // Null is how CatalogFetchTask reports any failure.
                if (result == null) {
                    callback.onFailure();
                } else {
                    callback.onResult(result);
                }
            }
            break;
        }
        }
    }
}
