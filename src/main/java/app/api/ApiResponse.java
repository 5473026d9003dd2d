/*
 * Holds an HTTP status and decoded body; status 0 with an empty body marks a request that threw.
 */
package app.api;

public final class ApiResponse {
    public final int statusCode;
    public final String body;

    public ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
