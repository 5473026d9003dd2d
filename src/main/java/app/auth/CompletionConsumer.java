/*
 * Turns a (value, error) completion into calls on a ResultListener, with kind choosing how the
 * target is cast and what it receives. A shared AtomicBoolean is read on every call, and once it
 * is set no outcome is delivered. A null error counts as success.
 */
package app.auth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import app.data.Snapshot;

import app.history2.PinnedState;

import app.search.FeedCallback;

import app.storage.StorageHelper;

import callbacks2.ResultListener;

public final class CompletionConsumer implements BiConsumer {
    public final int kind;
    public final AtomicBoolean cancelled;
    public final ResultListener target;
    public CompletionConsumer(AtomicBoolean cancelled, ResultListener target, int kind) {
        this.kind = kind;
        this.cancelled = cancelled;
        this.target = target;
    }
    @Override
    public void accept(Object value, Object error) {
    switch (this.kind) {
    case 0:
        if (!this.cancelled.get()) {
            if (error == null) {
                this.target.onResult(null);
                return;
            }
            this.target.onFailure();
            return;
        }
        return;
    case 1:
        // The target cast runs before the cancelled check, so for kind 1 the target must be a
        // FeedCallback even when the outcome is then dropped.
        final FeedCallback feedCallback = (FeedCallback) this.target;
        final PinnedState state = (PinnedState) value;
        if (!this.cancelled.get()) {
            if (error != null) {
                feedCallback.onFailure();
                return;
            }
            else {
                final ArrayList list = new ArrayList();
                // Each pinned entry is fed to ResponseHandler kind 1, which fills list, and the
                // suppressed URLs are copied into a new HashSet for the Snapshot.
                state.pinned.forEach(new ResponseHandler(1, list));
                feedCallback.onResult(new Snapshot(list, new HashSet<String>(state.suppressedUrls)));
                return;
            }
        }
        return;
    // Any kind other than 0 or 1 lands here and needs a StorageHelper target.
    default:
        final StorageHelper storageHelper = (StorageHelper) this.target;
        if (!this.cancelled.get()) {
            if (error == null) {
                storageHelper.onResult(null);
                return;
            }
            storageHelper.onFailure();
        }
    }
    }
}
