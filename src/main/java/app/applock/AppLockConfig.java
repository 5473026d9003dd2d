/*
 * Immutable value holding the app-lock settings: whether the lock is on, whether a PIN digest
 * exists, the chosen reset delay and an optional scheduled reset time. Equality and hashing cover
 * all four fields.
 */
package app.applock;

import kotlin.jvm.internal.Intrinsics;

public final class AppLockConfig {
    public final boolean enabled;
    public final boolean hasPassword;
    public final ResetDelay resetDelay;
    public final Long resetAtMs;

    public AppLockConfig(boolean enabled, boolean hasPassword, ResetDelay resetDelay, Long resetAtMs) {
        this.enabled = enabled;
        this.hasPassword = hasPassword;
        this.resetDelay = resetDelay;
        this.resetAtMs = resetAtMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppLockConfig)) {
            return false;
        }
        AppLockConfig appLockConfig = (AppLockConfig) obj;
        // resetDelay is compared by identity with ==, so equal configs must share the same
        // ResetDelay instance; resetAtMs goes through a null-safe equals.
        return this.enabled == appLockConfig.enabled && this.hasPassword == appLockConfig.hasPassword && this.resetDelay == appLockConfig.resetDelay && Intrinsics.areEqual(this.resetAtMs, appLockConfig.resetAtMs);
    }

    @Override
    public final int hashCode() {
        int iHashCode = (this.resetDelay.hashCode() + ((Boolean.hashCode(this.hasPassword) + (Boolean.hashCode(this.enabled) * 31)) * 31)) * 31;
        Long l = this.resetAtMs;
        // A null resetAtMs contributes 0 to the hash, while resetDelay must be non-null or
        // hashCode throws.
        return iHashCode + (l == null ? 0 : l.hashCode());
    }

    @Override
    public final String toString() {
        return "AppLockConfig(enabled=" + this.enabled + ", hasPassword=" + this.hasPassword + ", resetDelay=" + this.resetDelay + ", resetAtMs=" + this.resetAtMs + ")";
    }
}
