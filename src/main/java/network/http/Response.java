/*
 * Holds an HTTP status code, raw body bytes and a header map, with value equality. equals compares
 * the body by content through Arrays.equals. hashCode mixes the same three fields, so equal
 * responses hash alike. toString prints the body length rather than the bytes.
 */
package network.http;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class Response {

    public final int code;
    public final byte[] body;
    public final Map headers;

    /**
     * Stores the given array and map as passed, so later changes made by the caller show through.
     */
    public Response(int code, byte[] bytes, Map map) {
        new HashMap();
        this.code = code;
        body = bytes;
        headers = map;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class otherClass = obj.getClass();
            // Requires the exact class, so only another Response can be equal.
            if (Response.class == otherClass) {
                Response httpResponse = (Response) obj;
                if (code != httpResponse.code) {
                    return false;
                }
                if (!Arrays.equals(body, httpResponse.body)) {
                    return false;
                }
                return headers.equals(httpResponse.headers);
            }
        }
        return false;
    }

    public final int hashCode() {

        // For example, code 200 gives (bodyHash + 6200) * 31 + headersHash.
        return ((Arrays.hashCode(body) + (code * 31)) * 31) +
                headers.hashCode();
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Response{");
        stringBuilder.append("code=");
        stringBuilder.append(code);
        stringBuilder.append(", bodyLength=");
        stringBuilder.append(body.length);
        stringBuilder.append(", headers=");
        stringBuilder.append(headers);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
