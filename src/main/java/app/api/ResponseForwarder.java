/*
 * Adapts a Consumer call into background work: each accepted value starts a new task on the
 * executor held in bus.secondary.
 */
package app.api;

import app.auth.BackgroundTask2;

import app.browser.PageEventHandler;

import app.data.Token;

import app.feedback.FeedbackResultConsumer;

import app.storage.StorageHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Hands each Token to a BackgroundTask2 run through bus.secondary, passing the same
 * cancelled flag along with it.
 */
public final class ResponseForwarder implements Consumer {
    public final StorageHelper bus;
    public final AtomicBoolean cancelled;
    public final FeedbackResultConsumer listener;

    public ResponseForwarder(StorageHelper bus, AtomicBoolean cancelled, FeedbackResultConsumer listener) {
        this.bus = bus;
        this.cancelled = cancelled;
        this.listener = listener;
    }

    @Override
    public void accept(Object o) {
        // Anything other than a Token fails here with ClassCastException.
        Token request = (Token) o;
        // A new task per value, so two accepted tokens run as two separate tasks.
        BackgroundTask2 backgroundTask1 = new BackgroundTask2(cancelled, listener, request);
        ((PageEventHandler) this.bus.secondary).execute(backgroundTask1);
    }
}
