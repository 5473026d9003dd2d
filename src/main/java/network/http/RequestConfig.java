/*
 * Mutable settings for one HTTP request. The URL is fixed, while method, headers, body, content
 * type, timeouts and retry count take defaults in the constructor.
 */
package network.http;

import java.util.HashMap;

public final class RequestConfig {

    public String contentType;
    public long connectTimeout;
    public HashMap headers;

    public long readTimeout;
    public String body;
    public boolean enabled;
    /**
     * Method code: toString prints 1 as GET, 2 as POST and anything else as null. The constructor
     * picks 1.
     */
    public int method;

    public int maxRetries;

    public final String url;

    public RequestConfig(String str) {
        url = str;
        method = 1;
        headers = new HashMap();
        body = "";
        contentType = "";
        enabled = false;
        // Both timeouts default to 30000. A maxRetries of 2 lets send call the client up to three
        // times.
        connectTimeout = 30000;
        readTimeout = 30000;
        maxRetries = 2;
    }

    public final String toString() {
        int i = method;
        Object methodName = "null";
        if (i == 1) {
            methodName = "GET";
        } else if (i == 2) {
            methodName = "POST";
        }
        return "RequestConfig{" +
                "url='" + url + '\'' +
                ", method=" + methodName +
                ", headers=" + headers +
                ", body='" + body + '\'' +
                ", contentType='" + contentType + '\'' +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                '}';
    }
}
