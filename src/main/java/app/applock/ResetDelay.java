package app.applock;

/**
 * How long after "Forgot PIN" (or after the lock is turned off) the stored PIN is wiped. The key is
 * what preferences keep under "reset_delay"; the order matches the settings list and the lock
 * screen's texts, which are picked by ordinal.
 */
public enum ResetDelay {
    THIRTY_MINUTES("30m", 30L * 60 * 1000),
    TWO_HOURS("2h", 2L * 60 * 60 * 1000),
    ONE_DAY("1d", 24L * 60 * 60 * 1000);

    /**
     * Used when no delay or an unknown key is stored; the settings row also falls back to the
     * first entry.
     */
    public static final ResetDelay DEFAULT = THIRTY_MINUTES;

    public final String key;
    public final long millis;

    ResetDelay(String key, long millis) {
        this.key = key;
        this.millis = millis;
    }
}
