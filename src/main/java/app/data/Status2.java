/*
 * Status with a numeric code, a message and a detail; of() builds one with code 0 and an empty
 * detail.
 */
package app.data;

public final class Status2 {
    public final int code;
    public final String message;
    public final String detail;

    public Status2(int code, String message, String detail) {
        this.message = message;
        this.detail = detail;
        this.code = code;
    }

    public static Status2 of(String message) {
        return new Status2(0, message, "");
    }
}
