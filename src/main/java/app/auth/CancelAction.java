/*
 * Undoes a registration or stops a request, depending on kind. Kind 0 removes the listener in
 * extra from manager.listeners; any other kind raises the AtomicBoolean in target and then cancels
 * the CancellableRequest in extra.
 */
package app.auth;

import app.api.CancellableRequest;
import callbacks2.Cancellable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** Detaches a session listener (kind 0) or cancels a running request. */
public final class CancelAction implements Cancellable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public CancelAction(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0: {
                VerificationClient manager = (VerificationClient) target;
                Consumer listener = (Consumer) extra;
                manager.listeners.remove(listener);
                return;
            }
            default: {
                AtomicBoolean cancelled = (AtomicBoolean) target;
                CancellableRequest request = (CancellableRequest) extra;
                // The flag is raised before the request is cancelled, so anything reading it once
                // cancel() returns sees true.
                cancelled.set(true);
                request.cancel();
                return;
            }
        }
    }
}
