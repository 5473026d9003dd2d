/*
 * IOException carrying an HTTP status code, whose message reads like "HTTP 404: Not Found", or
 * just "HTTP 404" when the detail is null or empty.
 */
package app.util;

import java.io.IOException;

public final class HttpException extends IOException {
   public final int statusCode;


   public HttpException(int statusCode, String message) {
      super(new StringBuilder("HTTP ").append(statusCode).append(message != null && !message.isEmpty() ? ": ".concat(message) : "").toString());
      this.statusCode = statusCode;
   }
}
