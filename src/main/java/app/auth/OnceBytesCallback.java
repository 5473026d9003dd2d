/*
 * Wraps a ResultListener so that it gets at most one outcome: a null array becomes onFailure and
 * any other array becomes onResult.
 */
package app.auth;

import callbacks2.ResultListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OnceBytesCallback {
    public final ResultListener callback;
    public final AtomicBoolean completed = new AtomicBoolean();

    public OnceBytesCallback(ResultListener c) {
        callback = c;
    }

    // Only the first completion reaches the callback
    public void complete(byte[] data) {
        // compareAndSet lets exactly one caller win even when several threads complete at once.
        if (completed.compareAndSet(false, true)) {
            if (data == null) {
                callback.onFailure();
                return;
            }
            callback.onResult(data);
        }
    }
}
