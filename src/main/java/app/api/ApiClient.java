/*
 * Starts an authentication API call: request checks the operation, posts a timeout task on the
 * main thread, then runs an AuthRequestTask on a shared pool. One AtomicBoolean ties these to the
 * returned CancellableRequest and the later ResultDelivery.
 */
package app.api;

import app.tasks.TaskRunnable;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class ApiClient {
    /**
     * Static, so every ApiClient shares these two worker threads.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final String origin;

    public ApiClient(String origin) {
        // Accepts only lowercase host characters with no port, path or trailing slash, since
        // "/api/v1/auth/" is appended directly after it.
        if (!origin.matches("https://[a-z0-9.-]+")) {
            throw new IllegalArgumentException("Invalid origin");
        }
        this.origin = origin;
    }

    public final CancellableRequest request(String operation, String jsonBody, String token,
                               Consumer<ApiResponse> onComplete) {
        if (!Arrays.asList("code", "login", "google", "me", "logout", "delete").contains(operation)) {
            throw new IllegalArgumentException("Invalid operation");
        }

        // The same value is the handler delay here and the connect and read timeouts in
        // AuthRequestTask, e.g. 12000 ms for "google", 8000 ms for "me".
        int timeout = operation.equals("google") ? 12_000 : 8_000;
        AtomicBoolean cancelled = new AtomicBoolean(false);

        TaskRunnable timeoutTask = new TaskRunnable(cancelled, 12, onComplete);
        // Posted before the task is queued, so the timeout is already pending when ResultDelivery
        // later removes it.
        mainHandler.postDelayed(timeoutTask, timeout);

        AuthRequestTask authRequestTask = new AuthRequestTask(this, cancelled, operation, jsonBody,
                timeout, token, timeoutTask, onComplete);
        executor.execute(authRequestTask);

        return new CancellableRequest(this, cancelled, timeoutTask, 0);
    }
}
