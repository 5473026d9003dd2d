package app.data;

/**
 * The app-lock toggle as the settings row saw it: a tap turns an enabled lock off (disable), and
 * turns a disabled lock on only when a PIN is set (enable); the reset delay key rides along.
 */
public final class PasswordInfo {
    public final boolean disable;
    public final boolean enable;
    public final String delayKey;

    public PasswordInfo(boolean enabled, boolean hasPassword, String delayKey) {
        this.disable = enabled;
        this.enable = hasPassword;
        this.delayKey = delayKey;
    }
}
