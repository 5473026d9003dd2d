/*
 * Cancels a request started by ApiClient (kind 0) or CatalogApi (any other kind) by setting the
 * shared flag and removing the pending timeout task from the owner's main handler.
 */
package app.api;

import callbacks2.Cancellable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableRequest implements Cancellable {
    public final int kind;
    public final Object owner;
    public final AtomicBoolean cancelled;
    public final Runnable timeoutTask;

    public CancellableRequest(Object owner, AtomicBoolean cancelled, Runnable timeoutTask, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.cancelled = cancelled;
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void cancel() {
        switch (kind) {
        case 0: {
            ApiClient apiClient = (ApiClient) owner;
            Runnable runnable = (Runnable) timeoutTask;
            // The flag is what stops delivery: an in-flight HTTP call still completes, but its
            // ResultDelivery fails the compare-and-set and drops the result.
            cancelled.set(true);
            apiClient.mainHandler.removeCallbacks(runnable);
            break;
        }
        default: {
            CatalogApi api = (CatalogApi) owner;
            Runnable runnable = (Runnable) timeoutTask;
            cancelled.set(true);
            api.mainHandler.removeCallbacks(runnable);
            break;
        }
        }
    }
}
