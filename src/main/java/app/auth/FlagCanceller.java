/*
 * Writes a flag chosen by kind when cancelled: kinds 0 and 1 set the AtomicBoolean target to
 * false, kinds 2 to 15 set it to true, and every other kind sets completed on an OnceBytesCallback
 * target.
 */
package app.auth;

import callbacks2.Cancellable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Flips a guard flag when the operation is cancelled. */
public final class FlagCanceller implements Cancellable {
    public final int kind;
    public final Object target;

    public FlagCanceller(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void cancel() {
        switch (kind) {
            case 0:
            case 1:
                ((AtomicBoolean) target).set(false);
                return;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                ((AtomicBoolean) target).set(true);
                return;
            // Kinds below 0 or above 15 land here, so target must then be an OnceBytesCallback.
            default:
                ((OnceBytesCallback) target).completed.set(true);
                return;
        }
    }
}
