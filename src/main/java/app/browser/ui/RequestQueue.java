/*
 * Tracks loads started through ContentLoader and cancels them as a group. enqueue() records the
 * current generation in both a DeferredTask and a ResultCallback, and keeps the Cancellable the
 * loader returns. cancelAll() clears the queue, raises the generation so that callbacks created
 * earlier drop their results, and cancels every pending load.
 */
package app.browser.ui;

import android.os.Handler;
import android.os.Looper;

import app.pelbenor.ClockSource;
import app.data.ContentLoader;

import callbacks2.Cancellable;

import camera.ResultCallback;

import java.util.ArrayList;
import java.util.Iterator;

public final class RequestQueue {

    public final ClockSource scheduler;

    public final ArrayList pendingCancelables = new ArrayList<>();
    /**
     * Bound to the main looper, so DeferredTask's second step always runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList queue = new ArrayList<>();

    public final ContentLoader client;

    /**
     * Starts at 0 and only cancelAll() increments it; DeferredTask and ResultDispatcher compare
     * their captured value against it.
     */
    public int generation;
    public long retryAt;

    public RequestQueue(ContentLoader client) {
        ClockSource assistant =
                new app.pelbenor.ClockSource(1);

        this.client = client;
        this.scheduler = assistant;
    }

    public void cancelAll() {
        this.queue.clear();
        this.generation++;

        Iterator it =
                this.pendingCancelables.iterator();
        while (it.hasNext()) {
            Cancellable task =
                    (Cancellable) it.next();
            task.cancel();
        }

        // Cleared after the loop, so each stored task is cancelled once and not again by a later
        // cancelAll().
        this.pendingCancelables.clear();
    }

    public final void enqueue(String
                                      currentTarget, java.util.function.Consumer callback) {

        int gen = this.generation;

        app.browser.ui.DeferredTask
                task =
                new app.browser.ui.DeferredTask(this, gen, currentTarget, callback, 0);


        ResultCallback
                wrapper =
                new ResultCallback(this, task, gen, callback);
        Cancellable result =
                this.client.load(currentTarget, wrapper);


        // Entries are only added here, and only cancelAll() empties the list.
        this.pendingCancelables.add(result);
    }
}
