package app.auth;

import callbacks2.ResultListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives an image fetched from the catalog. Kind 0 is a site icon: the result finishes the
 * pending disk load on the cache's IO thread (a failure finishes it with null). Kind 1 is a
 * content image: the bytes go to the artwork callback unless the load was cancelled; a failure is
 * reported only when no bootstrap copy was delivered before.
 */
public final class CatalogImageListener implements ResultListener {
    public final int kind;
    /** Kind 0: the DiskCache; kind 1: the cancel flag. */
    public final Object target;
    /** Kind 0: the host; kind 1: the artwork callback. */
    public final Object key;
    /** Kind 0: the PendingEntry; kind 1: the bootstrap bytes already delivered, or null. */
    public final Object extra;
    public boolean finished;

    public CatalogImageListener(Object target, Object key, Object extra, int kind) {
        this(target, key, extra, kind, false);
    }

    public CatalogImageListener(Object target, Object key, Object extra, int kind, boolean finished) {
        this.target = target;
        this.key = key;
        this.extra = extra;
        this.kind = kind;
        this.finished = finished;
    }

    @Override
    public final void onResult(Object result) {
        switch (kind) {
            case 0:
                DiskCache.IO_EXECUTOR.execute(new LoginTask(this, (String) key, (PendingEntry) extra, (byte[]) result));
                return;
            default:
                if (!finished && !((AtomicBoolean) target).get()) {
                    finished = true;
                    ((ResultListener) key).onResult(result);
                }
                return;
        }
    }

    @Override
    public final void onFailure() {
        switch (kind) {
            case 0:
                DiskCache.IO_EXECUTOR.execute(new BackgroundTask2(this, key, extra, 4));
                return;
            default:
                if (!finished && !((AtomicBoolean) target).get() && extra == null) {
                    finished = true;
                    ((ResultListener) key).onFailure();
                }
                return;
        }
    }
}
