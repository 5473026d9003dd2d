package batch;

import app.events.EventReporter;

import java.util.ArrayList;

/** Sends one batch of events under its cache key off the calling thread. */
public final class EventBatch implements Runnable {
    public final ArrayList events;
    public final int kind;
    public final String cacheKey;

    public EventBatch(ArrayList events, int kind, String cacheKey) {
        this.events = events;
        this.kind = kind;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        EventReporter.reportBatch(this.events, this.cacheKey);
    }
}
