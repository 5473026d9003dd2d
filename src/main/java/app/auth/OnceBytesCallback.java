package app.auth;

import camera.ResultCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guards a ResultCallback so that only one completion is ever delivered to it.
 */
public final class OnceBytesCallback {
    public final ResultCallback callback;
    public final AtomicBoolean completed = new AtomicBoolean();

    public OnceBytesCallback(ResultCallback c) {
        callback = c;
    }

    // Only the first completion reaches the callback
    public void complete(byte[] data) {
        if (completed.compareAndSet(false, true)) {
            // A null result is reported as a failure, not as empty data.
            if (data == null) {
                callback.onFailure();
                return;
            }
            callback.onResult(data);
        }
    }
}
