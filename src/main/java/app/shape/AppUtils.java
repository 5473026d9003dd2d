/*
 * Holds two separate helpers that share no state. One signs a password with HMAC-SHA256 using a
 * key stored in the Android Keystore and creates that key on first use. The other sends a GET or
 * POST over HttpURLConnection and turns the result into a Response. Request failures do not throw:
 * they come back as a Response with code -1.
 */
package app.shape;

import android.security.keystore.KeyGenParameterSpec;




import network.http.HttpClient;
import network.http.RequestConfig;
import network.http.Response;




import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class AppUtils {
    public static AppUtils instance;

    public AppUtils(Object target) {
    }

    public AppUtils() {
    }


    /**
     * Gives 32 bytes, and the same password gives the same bytes for as long as the stored key
     * exists. Checked exceptions reach the caller unwrapped through sneakyThrow.
     */
    public byte[] signWithHmac(String password) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance has to be loaded, here with no parameters, before getKey
            // can be called on it.
            keyStore.load(null);
            Key key = keyStore.getKey("pelbenor.app-lock.hmac.v1", null);
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            // If the alias has no entry, or its entry is not a secret key, a new key is generated
            // under the same alias. The value 12 combines the sign (4) and verify (8) key
            // purposes.
            if (secretKey == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("HmacSHA256", "AndroidKeyStore");
                KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("pelbenor.app-lock.hmac.v1", 12).setDigests("SHA-256").build();
                keyGenerator.init(keyGenParameterSpec);
                secretKey = keyGenerator.generateKey();
            }
            mac.init(secretKey);
            Charset charset = StandardCharsets.UTF_8;
            byte[] bytes = password.getBytes(charset);
            byte[] signature = mac.doFinal(bytes);
            return signature;
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only lets the method
            // compile without returning a value.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opens a connection, sets the method, timeouts and headers, writes the POST body, then reads
     * the status and body. The connection is always disconnected at the end.
     */
    public Response executeRequest(RequestConfig requestConfig) {
        String url = requestConfig.url;
        HttpURLConnection connection = null;
        Response response;
        try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            // Redirects are followed automatically only when the config's enabled flag is false.
            connection.setInstanceFollowRedirects(!requestConfig.enabled);
            String method;
            int methodCode = requestConfig.method;
            if (methodCode == 1) {
                method = "GET";
            } else {
                // Only code 1 (GET) and code 2 (POST) are accepted. Any other code throws a
                // NullPointerException, which the outer catch turns into a -1 response.
                if (methodCode != 2) {
                    throw null;
                }
                method = "POST";
            }
            connection.setRequestMethod(method);
            // The timeouts are in milliseconds, and the casts to int wrap values larger than
            // Integer.MAX_VALUE.
            connection.setConnectTimeout((int) requestConfig.connectTimeout);
            connection.setReadTimeout((int) requestConfig.readTimeout);
            connection.setDoInput(true);
            if (requestConfig.method == 2) {
                connection.setDoOutput(true);
            }
            requestUrl.toString();
            HashMap baseHeaders = HttpClient.buildHeaders();
            HashMap<String, String> headers = new HashMap<>();
            headers.putAll(baseHeaders);
            // Request headers override base headers with exactly the same key. Keys that differ
            // only in case are both kept.
            headers.putAll(requestConfig.headers);
            String contentType = requestConfig.contentType;
            // The config's content type is added only if no header name already matches
            // "Content-Type" ignoring case. For example, a request header "content-type:
            // text/plain" stops it from being added.
            if (!contentType.isEmpty()) {
                Iterator it = headers.keySet().iterator();
                boolean hasContentType = false;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    if (((String) it.next()).equalsIgnoreCase("Content-Type")) {
                        hasContentType = true;
                        break;
                    }
                }
                if (!hasContentType) {
                    headers.put("Content-Type", contentType);
                }
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                connection.setRequestProperty(name, value);
            }
            // The body is written as UTF-8. If the write fails, the error is only logged and the
            // method still goes on to read the response code.
            if (requestConfig.method == 2) {
                String body = requestConfig.body;
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8));
                    writer.write(body);
                    writer.flush();
                } catch (Exception e) {
                    validation.AppUtils.logWarning("SNetter", "write post data error: " + e.getMessage(), e);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
            // For a 2xx code the body comes from the input stream; for any other code it comes
            // from the error stream. If there is no error stream, the body is empty.
            int responseCode = connection.getResponseCode();
            byte[] bytes;
            if (responseCode >= 200 && responseCode <= 299) {
                InputStream inputStream = connection.getInputStream();
                try {
                    bytes = kotlin.io.ByteStreamsKt.readBytes(inputStream);
                } finally {
                    inputStream.close();
                }
            } else {
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    try {
                        bytes = kotlin.io.ByteStreamsKt.readBytes(errorStream);
                    } finally {
                        errorStream.close();
                    }
                } else {
                    bytes = new byte[0];
                }
            }
            validation.AppUtils.log(2, "SNetter", "request to " + url + " response code: " + responseCode);
            response = new Response(responseCode, bytes, connection.getHeaderFields());
        } catch (Exception e) {
            validation.AppUtils.logWarning("SNetter", "request error: " + url + ": " + e.getMessage(), e);
            String text = e.toString();
            response = new Response(-1, text.getBytes(StandardCharsets.UTF_8), Collections.emptyMap());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
