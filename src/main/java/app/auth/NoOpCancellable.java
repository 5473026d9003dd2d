/*
 * A Cancellable whose cancel call has no effect and keeps no state.
 */
package app.auth;

import callbacks2.Cancellable;

public final class NoOpCancellable implements Cancellable {
    @Override
    public final void cancel() {
    }
}
