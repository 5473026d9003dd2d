/*
 * Decides from activity lifecycle events when to put the PIN lock screen in front of the app.
 * Started and stopped events keep a count of started activities; the step from 0 to 1 marks a
 * return to the foreground and the step from 1 to 0 a move to the background, both recorded in the
 * shared LockTimer. showLockIfNeeded, called on start and resume, launches AppLockActivity at most
 * once until that activity is destroyed or suppressLock() runs after a correct PIN.
 */
package app.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelbenor.app.lock.AppLockActivity;

import app.di.ModuleSupplier;
import kotlin.jvm.functions.Function0;

public final class AppLockLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * In LockTimer, locked == true means the lock has been passed or is off, so no lock screen is
     * needed; false makes the next showLockIfNeeded launch it.
     */
    public final LockTimer lockState;
    /**
     * True while a launch of AppLockActivity is pending, so start and resume of one activity do
     * not open the lock screen twice.
     */
    public boolean launching;
    public final Function0 clock;
    public int startedCount;
    public final Function0 settings;

    public AppLockLifecycleCallbacks(Function0 moduleSupplier, Function0 clock) {
        LockTimer lockTimer = new LockTimer();
        this.settings = moduleSupplier;
        this.lockState = lockTimer;
        this.clock = clock;
    }

    public final synchronized boolean showLockIfNeeded(Activity activity) {
        boolean z;
        // The Boolean returned by clock gates the whole check: false skips the lock.
        if (!(Boolean) this.clock.invoke()) {
            return false;
        }
        if (activity instanceof AppLockActivity) {
            return false;
        }
        LockTimer lockTimer = this.lockState;
        boolean z2 = ((AppLockStore) this.settings.invoke()).getStatus().enabled;
        synchronized (lockTimer) {
            if (z2) {
                z = !lockTimer.locked;
            } else {
                // With the lock disabled the state is marked satisfied, so enabling it later has
                // no effect until the next return after the reset delay.
                lockTimer.locked = true;
                z = false;
            }
        }
        if (!z) {
            this.launching = false;
            return false;
        }
        if (!this.launching) {
            this.launching = true;
            Intent intent = new Intent(activity, (Class<?>) AppLockActivity.class);
            intent.addFlags(603979776);
            activity.startActivity(intent);
        }
        return true;
    }

    /**
     * Called after a correct PIN: marks the lock satisfied and clears launching so a later lock
     * can launch again.
     */
    public final synchronized void suppressLock() {
        LockTimer lockTimer = this.lockState;
        synchronized (lockTimer) {
            lockTimer.locked = true;
        }
        this.launching = false;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        if (activity instanceof AppLockActivity) {
            synchronized (this) {
                this.launching = false;
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        if (!(activity instanceof AppLockActivity)) {
            showLockIfNeeded(activity);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        boolean z;
        synchronized (this) {
            int i = this.startedCount;
            z = i == 0;
            this.startedCount = i + 1;
        }
        if (z) {
            LockTimer lockTimer = this.lockState;
            boolean z2 = ((AppLockStore) this.settings.invoke()).getStatus().enabled;
            synchronized (lockTimer) {
                Long l = lockTimer.backgroundedAtMs;
                boolean z3 = false;
                if (l != null) {
                    // Elapsed time uses LockTimer's clock and is clamped to 0. For example,
                    // backgrounded at 1,000,000 ms and started at 1,700,000 ms gives 700,000,
                    // which reaches the 600,000 ms delay, so the lock is required again.
                    long jLongValue = ((Number) lockTimer.clock.invoke()).longValue() - l.longValue();
                    if (jLongValue < 0) {
                        jLongValue = 0;
                    }
                    if (jLongValue >= lockTimer.resetDelayMs) {
                        z3 = true;
                    }
                }
                // A first start always requires the lock and a later one only after the reset
                // delay; a disabled lock then overrides both and marks the state satisfied.
                if (!lockTimer.hasStarted || z3) {
                    lockTimer.locked = false;
                }
                if (!z2) {
                    lockTimer.locked = true;
                }
                lockTimer.hasStarted = true;
                lockTimer.backgroundedAtMs = null;
            }
        }
        if (!(activity instanceof AppLockActivity)) {
            showLockIfNeeded(activity);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        boolean z;
        synchronized (this) {
            int i = this.startedCount;
            int i2 = i - 1;
            if (i2 < 0) {
                i2 = 0;
            }
            this.startedCount = i2;
            z = i2 == 0;
        }
        if (z) {
            LockTimer lockTimer = this.lockState;
            synchronized (lockTimer) {
                // Recorded only when the last started activity stops, that is, when the whole app
                // has gone to the background.
                lockTimer.backgroundedAtMs = (Long) lockTimer.clock.invoke();
            }
        }
    }
}
