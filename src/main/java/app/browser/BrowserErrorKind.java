/*
 * Kinds of failure the browser screen can report, each holding the string resource id of its
 * message for the user.
 */
package app.browser;

import com.pelbenor.app.R;

public enum BrowserErrorKind {
    NETWORK_ERROR(R.string.browser_error_network),
    HTTP_ERROR(R.string.browser_error_http),
    SSL_ERROR(R.string.browser_error_ssl),
    EMPTY_RESPONSE(R.string.browser_error_empty),
    UNSAFE_RESOURCE(R.string.browser_error_unsafe),
    RENDERER_GONE(R.string.browser_error_renderer),
    UNSUPPORTED_SCHEME(R.string.browser_error_scheme);
    
    public final int messageRes;

    private BrowserErrorKind(int messageRes) {
        this.messageRes = messageRes;
    }
}
