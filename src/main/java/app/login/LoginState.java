package app.login;

/**
 * One snapshot of the sign-in form that LoginViewModel publishes: the typed identifier and code,
 * the hint shown under the fields, the last error code ("" for none), whether the terms are
 * agreed (enabled), whether a send or verify request is running, and navigate, set once the user
 * is signed in so the form can leave.
 */
public final class LoginState {
    public final String identifier;
    public final String code;
    public final String hint;
    public final String errorCode;
    public final boolean enabled;
    public final boolean sending;
    public final boolean verifying;
    public final boolean navigate;

    public LoginState(String identifier, String code, String hint, String errorCode, boolean enabled, boolean sending, boolean verifying, boolean navigate) {
        this.identifier = identifier;
        this.code = code;
        this.hint = hint;
        this.errorCode = errorCode;
        this.enabled = enabled;
        this.sending = sending;
        this.verifying = verifying;
        this.navigate = navigate;
    }
}
