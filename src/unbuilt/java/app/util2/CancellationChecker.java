/*
 * Tells whether a flow's CancellationSignal has been cancelled; a null signal counts as not
 * cancelled, and both the cancelled and missing cases are logged.
 */
package app.util2;

import android.os.CancellationSignal;
import android.util.Log;

public final class CancellationChecker {

    public static boolean isCancelled(final CancellationSignal cancellationSignal) {
        if (cancellationSignal != null) {
            if (cancellationSignal.isCanceled()) {
                Log.i("PlayServicesImpl", "the flow has been canceled");
                return true;
            }
        } else {
            Log.i("PlayServicesImpl", "No cancellationSignal found");
        }
        return false;
    }
}
