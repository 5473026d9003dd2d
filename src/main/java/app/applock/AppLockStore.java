/*
 * Keeps App Lock settings in a private SharedPreferences file and turns them into an
 * AppLockConfig. getStatus runs resetIfExpired before readStatus, so a pending reset whose time
 * has passed disables the lock and deletes the password digest before anything is read.
 */
package app.applock;

import android.content.Context;
import android.content.SharedPreferences;

import app.shape.AppUtils;

/**
 * Stores App Lock configuration in private preferences.
 */
public final class AppLockStore {

    private static final String PREFS_NAME = "pelbenor_app_lock";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PASSWORD_DIGEST = "password_digest";
    private static final String KEY_RESET_AT_MS = "reset_at_ms";
    private static final String KEY_RESET_DELAY = "reset_delay";

    public final SharedPreferences preferences;
    public final AppUtils hasher;
    public final CurrentTimeClock clock;

    public AppLockStore(Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.hasher = new AppUtils();
        this.clock = CurrentTimeClock.INSTANCE;
    }

    /**
     * Synchronized so that two getStatus calls cannot interleave the expiry check with the read;
     * calling resetIfExpired or readStatus directly is not covered by this lock.
     */
    public synchronized AppLockConfig getStatus() {
        resetIfExpired();
        return readStatus();
    }

    public void resetIfExpired() {
        long resetAtMs = preferences.getLong(KEY_RESET_AT_MS, 0L);
        // A stored 0 means no reset is pending; otherwise the reset fires once the clock reaches
        // the stored time, e.g. resetAtMs 5000 fires when the clock reads 5000 or later.
        if (resetAtMs > 0L && ((Number) clock.invoke()).longValue() >= resetAtMs) {
            // commit writes synchronously, so a readStatus right after sees the cleared values;
            // the chosen reset delay is left in place.
            preferences.edit()
                    .putBoolean(KEY_ENABLED, false)
                    .remove(KEY_PASSWORD_DIGEST)
                    .remove(KEY_RESET_AT_MS)
                    .commit();
        }
    }

    public AppLockConfig readStatus() {
        String digest = preferences.getString(KEY_PASSWORD_DIGEST, null);
        boolean hasPassword = digest != null && !digest.isEmpty();
        // A stored true with no non-empty digest still reads as disabled.
        boolean enabled = preferences.getBoolean(KEY_ENABLED, false) && hasPassword;
        String resetDelayKey = preferences.getString(KEY_RESET_DELAY, null);
        ResetDelay resetDelay = null;
        if (resetDelayKey != null) {
            // Find the stored delay by its key; unknown keys fall back to the default
            java.util.Iterator iterator = java.util.Arrays.asList(ResetDelay.values()).iterator();
            while (iterator.hasNext()) {
                ResetDelay candidate = (ResetDelay) iterator.next();
                if (candidate.key.equals(resetDelayKey)) {
                    resetDelay = candidate;
                    break;
                }
            }
        }
        if (resetDelay == null) {
            resetDelay = ResetDelay.DEFAULT;
        }
        long resetAtMs = preferences.getLong(KEY_RESET_AT_MS, 0L);
        // The reset time is reported only when it is positive and a password exists; otherwise it
        // is null.
        Long normalizedResetAt = resetAtMs > 0L && hasPassword ? resetAtMs : null;
        return new AppLockConfig(enabled, hasPassword, resetDelay, normalizedResetAt);
    }
}
