/*
 * Reasons InvalidUrlException carries; its messages depend on this constant order.
 */
package app.browser;

public enum UrlErrorKind {
    INVALID_ARGUMENT,
    UNSUPPORTED_SCHEME;

    UrlErrorKind() {}
}
