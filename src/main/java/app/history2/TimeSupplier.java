/*
 * Supplies the current wall-clock time as a boxed Long from System.currentTimeMillis. The shared
 * INSTANCE is the default clock of CommonFileStore, whose readTime rejects non-positive values.
 */
package app.history2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class TimeSupplier extends FunctionReferenceImpl implements Function0 {
    public static final TimeSupplier INSTANCE = new TimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public TimeSupplier(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
