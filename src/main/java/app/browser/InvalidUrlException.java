package app.browser;

public final class InvalidUrlException extends IllegalArgumentException {

    public final UrlErrorKind reason;

    public InvalidUrlException(UrlErrorKind reason) {
        super(messageFor(reason));
        this.reason = reason;
    }

    /**
     * Maps by ordinal. A constant added to UrlErrorKind without a branch here throws
     * NoWhenBranchMatchedException.
     */
    private static String messageFor(UrlErrorKind kind) {
        int ordinal = kind.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            return "The URL scheme is not supported.";
        }
        return "The URL is invalid.";
    }
}
