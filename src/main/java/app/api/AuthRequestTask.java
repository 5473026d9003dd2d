/*
 * Performs one authentication call on a worker thread and hands its ApiResponse to ResultDelivery
 * on the main thread. No exception escapes: any failure becomes status 0 with an empty body, so
 * the consumer is reached through the same path either way. The timeout passed in from ApiClient
 * sets both the connect and read limits.
 */
package app.api;

import app.tasks.TaskRunnable;

import network.http.HttpClient;
import network.http.RequestConfig;
import network.http.Response;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class AuthRequestTask implements Runnable {
    public final ApiClient client;
    public final AtomicBoolean cancelled;
    public final String path;
    public final String body;
    public final int timeout;
    public final String token;
    public final TaskRunnable timeoutTask;
    public final Consumer resultConsumer;

    public AuthRequestTask(ApiClient client, AtomicBoolean cancelled, String path, String body, int timeout, String token, TaskRunnable timeoutTask, Consumer resultConsumer) {
        this.client = client;
        this.cancelled = cancelled;
        this.path = path;
        this.body = body;
        this.timeout = timeout;
        this.token = token;
        this.timeoutTask = timeoutTask;
        this.resultConsumer = resultConsumer;
    }

    @Override
    public void run() {
        ApiClient client = this.client;
        String path = this.path;
        int timeout = this.timeout;
        String token = this.token;
        // A request cancelled before it starts sends nothing and posts no delivery.
        if (cancelled.get()) return;
        ApiResponse response;
        try {
            RequestConfig requestBuilder = new RequestConfig(client.origin + "/api/v1/auth/" + path);
            // "me" gets a different method code than every other operation.
            requestBuilder.method = path.equals("me") ? 1 : 2;
            if (body != null) {
                requestBuilder.body = body;
            } else {
                // A null body is sent as an empty JSON object.
                requestBuilder.body = "{}";
            }
            requestBuilder.contentType = "application/json";
            requestBuilder.connectTimeout = timeout;
            requestBuilder.readTimeout = timeout;
            // No retries, so a failure is reported after a single attempt.
            requestBuilder.maxRetries = 0;
            requestBuilder.enabled = true;
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            if (token != null) {
                headers.put("Authorization", "Bearer " + token);
            }
            requestBuilder.headers = new HashMap<>(headers);
            Response response1 = HttpClient.send(requestBuilder);
            // bodies larger than 1 MiB are replaced by an empty string
            response = new ApiResponse(response1.code,
                    response1.body.length <= 1048576L ? new String(response1.body, Charset.forName("UTF-8")) : "");
        } catch (Exception e) {
            // Only an exception lands here; non-2xx responses keep their real status code and
            // body.
            response = new ApiResponse(0, "");
        }
        ApiResponse result = response;
        // Posted even when cancelled mid-flight; ResultDelivery then finds the flag set and drops
        // the response.
        client.mainHandler.post(new ResultDelivery(client, timeoutTask, cancelled, resultConsumer, result, 0));
    }
}
