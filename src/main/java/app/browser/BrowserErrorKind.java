package app.browser;

/**
 * Each error kind carries the string resource of its user message.
 */
public enum BrowserErrorKind {
    NETWORK_ERROR(2131886139),
    HTTP_ERROR(2131886138),
    SSL_ERROR(2131886142),
    EMPTY_RESPONSE(2131886137),
    UNSAFE_RESOURCE(2131886144),
    RENDERER_GONE(2131886140),
    UNSUPPORTED_SCHEME(2131886141);
    
    public final int messageRes;

    private BrowserErrorKind(int messageRes) {
        this.messageRes = messageRes;
    }
}
