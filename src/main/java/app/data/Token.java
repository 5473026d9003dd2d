/*
 * Pairs a string value with its expiresAt time; both fields are final.
 */
package app.data;

public final class Token {
    public final long expiresAt;
    public final String value;

    public Token(long expiresAt, String value) {
        this.expiresAt = expiresAt;
        this.value = value;
    }
}
