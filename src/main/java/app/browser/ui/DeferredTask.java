/*
 * Runs as a two-step task for RequestQueue. Kind 0 only reposts a kind 1 copy of itself to the
 * queue's main-looper handler, so the second step runs on the main thread whatever thread ran the
 * first. Kind 1 drops the request if cancelAll() has raised the generation since enqueue.
 * Otherwise it appends a BackgroundTask2 for the query and consumer to the shared queue list.
 */
package app.browser.ui;

import android.os.SystemClock;

public final class DeferredTask
        implements Runnable {

    public final int kind;
    public final RequestQueue owner;
    /**
     * Generation captured when the request was enqueued; it is compared with
     * RequestQueue.generation to detect a cancelAll() in between.
     */
    public final int generation;
    public final String query;
    public final java.util.function.Consumer consumer;

    public DeferredTask(
            RequestQueue owner,
            int generation,
            String query,
            java.util.function.Consumer consumer,
            int kind) {
        this.kind = kind;

        this.owner = owner;
        this.generation = generation;
        this.query = query;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                RequestQueue owner =
                        this.owner;
                owner.handler.post(
                        new app.browser.ui.DeferredTask(
                                owner,
                                this.generation,
                                this.query,
                                this.consumer,
                                1));
                return;
            }

            default: {
                RequestQueue owner =
                        this.owner;
                java.util.ArrayList queue =
                        owner.queue;

                if (this.generation != owner.generation) return;

                // retryAt is set only when the first entry arrives in an empty queue. At
                // elapsedRealtime 5000 ms, for example, it becomes 65000, and later additions keep
                // that deadline.
                boolean wasEmpty = queue.isEmpty();
                if (wasEmpty) {
                    owner.scheduler.getClass();
                    owner.retryAt =
                            SystemClock.elapsedRealtime()
                                    + 60000L;
                }
                queue.add(
                        new app.auth.BackgroundTask2(
                                owner,
                                this.query,
                                this.consumer,
                                13));
            }
        }
    }
}
