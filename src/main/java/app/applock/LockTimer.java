package app.applock;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Background relock timing state; AppLockLifecycleCallbacks reads and writes it under this
 * object's monitor.
 */
public final class LockTimer {
    public final Function0 clock = ElapsedRealtimeClock.INSTANCE;

    public Long backgroundedAtMs;

    public boolean hasStarted;

    public boolean locked;

    // Time in the background after which the lock is shown again.
    public final long resetDelayMs = TimeUnit.MINUTES.toMillis(10);
}
