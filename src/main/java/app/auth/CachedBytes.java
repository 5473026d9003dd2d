/*
 * Pairs a byte array with a long timestamp; both fields are final.
 */
package app.auth;

public final class CachedBytes {
    public final byte[] data;
    public final long timestamp;

    public CachedBytes(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }
}
