/*
 * Reports whether the user has accepted the privacy terms by reading the "accepted" flag from
 * SharedPreferences, which are fetched lazily on first use. Any failure while fetching or reading
 * them gives false.
 */
package app.privacy;

import app.pelbenor.TaskSupplier;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyPrefs {
    public final Context context;
    public final Lazy store$delegate;

    public PrivacyPrefs(Context context) {
        this.context = context;
        // The preferences are built by this initializer only on the first getValue call, not when
        // the object is constructed.
        TaskSupplier initializer = new TaskSupplier(1, this);
        this.store$delegate = LazyKt.lazy(initializer);
    }

    public final boolean isAccepted() {
        Object result;
        try {
            // Both a missing key and any Throwable end up as false. The exception is captured as a
            // Result.Failure and replaced by the fallback.
            result = ((SharedPreferences) this.store$delegate.getValue()).getBoolean("accepted", false);
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        Boolean fallback = Boolean.FALSE;
        if (result instanceof Result.Failure) {
            result = fallback;
        }
        return ((Boolean) result).booleanValue();
    }
}
