/*
 * Fetches one catalog path on a worker thread and posts the outcome to the main thread as a
 * ResultDelivery of kind 1. Only a 2xx response of at most 2 MiB produces bytes; every other
 * outcome, including any exception, is delivered as null and reaches the listener's onFailure.
 */
package app.api;

import app.tasks.TaskRunnable;

import callbacks2.ResultListener;

import network.http.HttpClient;
import network.http.RequestConfig;
import network.http.Response;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CatalogFetchTask implements Runnable {
    public final CatalogApi catalog;
    public final AtomicBoolean cancelled;
    public final String origin;
    public final String path;
    public final TaskRunnable timeoutTask;
    public final ResultListener callback;

    public CatalogFetchTask(CatalogApi catalog, AtomicBoolean cancelled, String origin, String path, TaskRunnable timeoutTask, ResultListener callback) {
        this.catalog = catalog;
        this.cancelled = cancelled;
        this.origin = origin;
        this.path = path;
        this.timeoutTask = timeoutTask;
        this.callback = callback;
    }

    @Override
    public void run() {
        CatalogApi catalog = this.catalog;
        String origin = this.origin;
        String path = this.path;
        // Skips the network entirely when cancel() ran before the pool picked the task up.
        if (cancelled.get()) return;
        byte[] body = null;
        try {
            RequestConfig requestBuilder = new RequestConfig(origin + path);
            requestBuilder.connectTimeout = 8_000L;
            requestBuilder.readTimeout = 8_000L;
            requestBuilder.maxRetries = 0;
            requestBuilder.enabled = true;
            Response response = HttpClient.send(requestBuilder);
            // E.g. a 204 with an empty body yields a non-null empty array, so onResult still
            // fires, while a 404 or a 3 MB body gives null.
            if (response.code >= 200 && response.code < 300 && response.body.length <= 2097152L) {
                body = Arrays.copyOf(response.body, response.body.length);
            }
        } catch (Exception exception) {
            // any failure is delivered as a null body
        }
        byte[] body2 = body;
        catalog.mainHandler.post(new ResultDelivery(catalog, timeoutTask, cancelled, body2, callback, 1));
    }
}
