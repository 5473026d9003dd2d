package reporting;

import hostapp.ServiceBundle;

/** The SDK's error-reporting hook; configureSdk installs the host's handler. */
public final class ErrorReporting {
    public static final ErrorReporting instance = new ErrorReporting();

    public static volatile ServiceBundle handler;

    private ErrorReporting() {
    }
}
