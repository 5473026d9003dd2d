package app.callbacks;

import app.browser.BookmarkStateUpdater;
import app.util.ThreadUtils;

import callbacks2.ResultListener;

/**
 * Receives the outcome of a bookmark save or remove for owner (a BookmarkController) and applies
 * it on the main thread through BookmarkStateUpdater; requestId is checked there.
 */
public final class ResultCallback implements ResultListener {
    public final Object owner;
    public final int requestId;
    public final boolean remove;

    public ResultCallback(Object owner, int requestId, boolean remove) {
        this.owner = owner;
        this.requestId = requestId;
        this.remove = remove;
    }

    @Override
    public void onResult(Object result) {
        if (remove) {
            // Removed: the page shows as not bookmarked.
            ThreadUtils.runOnMainThread(new BookmarkStateUpdater(this, requestId, true, 1));
            return;
        }
        // Saved: the message, then a new lookup binds the saved entry to the star.
        ThreadUtils.runOnMainThread(new BookmarkStateUpdater(this, requestId, false, 0));
        ThreadUtils.runOnMainThread(new BookmarkStateUpdater(this, requestId, false, 1));
    }

    @Override
    public void onFailure() {
        // A failed save shows the failure message; a failed remove looks the page up again.
        ThreadUtils.runOnMainThread(new BookmarkStateUpdater(this, requestId, !remove, remove ? 1 : 0));
    }
}
